/*
 * Shows a panel of navigation entries for creating users, credit or debit, and listing users of
 * three kinds, with each entry's visibility driven by string flags in the session. onCreate reads
 * the flags once and hides or relabels entries. onClick starts the matching activity with a slide
 * transition; for the three list entries it passes the user type as an extra, so one list screen
 * serves all of them.
 */
package com.jalrano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.SessionManager2;

public class SDealerPanelActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SDealerPanelActivity.class.getSimpleName();
    Context context;
    SessionManager2 session;

    private Toolbar toolbar;
    private TextView creditDebitView;

    /**
     * Each branch starts a new activity on top of this one without finishing it, so back returns
     * here. The three list entries differ only in the EXTRA_USER_TYPE value: Vendor, Dealer or
     * MDealer.
     */
    @Override
    public void onClick(View v) {
        try {
            Intent intent;
            switch (v.getId()) {
                case R.id.add_user:
                    startActivity(new Intent(this.context, CreateUserActivity.class));
                    ((Activity) this.context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    return;
                case R.id.credit_debit:
                    startActivity(new Intent(this.context, CreditandDebitActivity.class));
                    ((Activity) this.context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    return;

                case R.id.retailer_list:
                    intent = new Intent(this.context, UserListActivity.class);
                    intent.putExtra(AppConstants.EXTRA_USER_TYPE, "Vendor");
                    startActivity(intent);
                    ((Activity) this.context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    return;
                case R.id.distributor_list:
                    intent = new Intent(this.context, UserListActivity.class);
                    intent.putExtra(AppConstants.EXTRA_USER_TYPE, "Dealer");
                    startActivity(intent);
                    ((Activity) this.context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    return;
                case R.id.masterdistributor_list:
                    intent = new Intent(this.context, UserListActivity.class);
                    intent.putExtra(AppConstants.EXTRA_USER_TYPE, "MDealer");
                    startActivity(intent);
                    ((Activity) this.context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                     // break has the same effect here as return in the other cases, since nothing
                     // follows the switch.
                     break;
                default:
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Flags are compared with the exact strings "true" and "false", so any other value leaves an
     * entry in its default state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_sdealer);
        this.context = this;
        this.session = new SessionManager2(getApplicationContext());
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(AppConstants.titleSuperDistributorPanel);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDealerPanelActivity.this.onBackPressed();
            }
        });
        this.creditDebitView = (TextView) findViewById(R.id.credit_debit);
        // If credit is enabled and debit is "false", the entry is relabelled as credit only; if
        // credit is enabled with any other debit value, the layout's own text stays. If credit is
        // not enabled, the entry is removed with GONE, whatever the debit flag says.
        if (this.session.getCreditEnabled().equals("true")) {
            if (this.session.getDebitEnabled().equals("false")) {
                this.creditDebitView.setText(getString(R.string.credit));
            }
        } else {
            this.creditDebitView.setVisibility(View.GONE);
        }
        findViewById(R.id.add_user).setOnClickListener(this);
        findViewById(R.id.credit_debit).setOnClickListener(this);
        // add_user is made INVISIBLE, so it keeps its space, unlike the credit entry, which is
        // removed with GONE.
        if (this.session.getCreateUserEnabled().equals("false")) {
            findViewById(R.id.add_user).setVisibility(View.INVISIBLE);
        }
        // Each list entry is hidden only when its own flag is exactly "false"; its click listener
        // is still attached below.
        if (this.session.getVendorAllowed().equals("false")) {
            findViewById(R.id.retailer_list).setVisibility(4);
        }
        if (this.session.getDealerAllowed().equals("false")) {
            findViewById(R.id.distributor_list).setVisibility(4);
        }
        if (this.session.getMasterDealerAllowed().equals("false")) {
            findViewById(R.id.masterdistributor_list).setVisibility(4);
        }
         findViewById(R.id.retailer_list).setOnClickListener(this);
        findViewById(R.id.distributor_list).setOnClickListener(this);
        findViewById(R.id.masterdistributor_list).setOnClickListener(this);
    }
}
