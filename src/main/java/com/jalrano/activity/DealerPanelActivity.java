/*
 * Shows the dealer panel, a screen of entries that open user creation, credit/debit, or a user
 * list for one user type. onCreate reads string flags from SessionManager2 once, hides or relabels
 * entries according to them, and registers this activity as the click listener. onClick starts the
 * activity that matches the clicked entry and applies the same slide transition to each.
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

public class DealerPanelActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = DealerPanelActivity.class.getSimpleName();
    SessionManager2 sessionManager;
    Context context;
    private Toolbar toolbar;
    /**
     * The credit/debit entry's label; it is switched to the credit-only text when debit is turned
     * off.
     */
    private TextView creditDebitText;

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.add_user:
                    // context is this activity (set in onCreate), so the cast to Activity for the
                    // transition always holds.
                    startActivity(new Intent(context, CreateUserActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.credit_debit:
                    startActivity(new Intent(context, CreditandDebitActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.retailer_list:
                    Intent intent_vendor = new Intent(context, UserListActivity.class);
                    // One UserListActivity serves all three lists. Only the EXTRA_USER_TYPE value
                    // differs: "Vendor", "Dealer" or "MDealer".
                    intent_vendor.putExtra(AppConstants.EXTRA_USER_TYPE, "Vendor");
                    startActivity(intent_vendor);
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.distributor_list:
                    Intent intent_dealer = new Intent(context, UserListActivity.class);
                    intent_dealer.putExtra(AppConstants.EXTRA_USER_TYPE, "Dealer");
                    startActivity(intent_dealer);
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.masterdistributor_list:
                    Intent intent_mdealer = new Intent(context, UserListActivity.class);
                    intent_mdealer.putExtra(AppConstants.EXTRA_USER_TYPE, "MDealer");
                    startActivity(intent_mdealer);
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dealer);
        context = this;
        sessionManager = new SessionManager2(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.DEALER_PANEL_TITLE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Handle the click on the back arrow click
                onBackPressed();
            }
        });

        creditDebitText = (TextView) findViewById(R.id.credit_debit);
        // The flags are compared as strings. Credit "true" with debit "false" relabels the entry
        // as credit only. Credit "true" with any other debit value keeps the layout's label. Any
        // credit value other than "true" removes the entry with GONE.
        if (sessionManager.getCreditEnabled().equals("true")) {
            if (sessionManager.getDebitEnabled().equals("false")) {
                creditDebitText.setText(getString(R.string.credit));
            }
        } else {
            creditDebitText.setVisibility(View.GONE);
        }

        findViewById(R.id.add_user).setOnClickListener(this);
        findViewById(R.id.credit_debit).setOnClickListener(this);
        // Only the exact string "false" hides an entry. INVISIBLE keeps the entry's space in the
        // layout, so the remaining entries do not shift.
        if (sessionManager.getCreateUserEnabled().equals("false")) {
            findViewById(R.id.add_user).setVisibility(View.INVISIBLE);
        }
        if (sessionManager.getVendorAllowed().equals("false")) {
            findViewById(R.id.retailer_list).setVisibility(View.INVISIBLE);
        }
        if (sessionManager.getDealerAllowed().equals("false")) {
            findViewById(R.id.distributor_list).setVisibility(View.INVISIBLE);
        }
        if (sessionManager.getMasterDealerAllowed().equals("false")) {
            findViewById(R.id.masterdistributor_list).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.retailer_list).setOnClickListener(this);
        findViewById(R.id.distributor_list).setOnClickListener(this);
        findViewById(R.id.masterdistributor_list).setOnClickListener(this);
    }
}
