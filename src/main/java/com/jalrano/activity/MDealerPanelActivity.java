/*
 * Shows a panel of buttons that open the user lists, user creation and credit/debit screens, all
 * with the same slide transition. onCreate reads feature flags from SessionManager2 to hide or
 * relabel buttons before the click listeners are attached. onClick maps each button id to its
 * target activity; the three list buttons all open UserListActivity and differ only in the user
 * type extra.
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

public class MDealerPanelActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = MDealerPanelActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and cast back to Activity for the transitions in onClick.
     */
    Context context;
    private Toolbar toolbar;
    private TextView creditDebitLabel;
    SessionManager2 preferences;


    @Override
    public void onClick(View v) {
        Intent intent;
        try {
            switch (v.getId()) {
                // The extra chooses the list: retailer_list sends "Vendor", distributor_list
                // "Dealer" and masterdistributor_list "MDealer".
                case R.id.retailer_list:
                    intent = new Intent(MDealerPanelActivity.this, UserListActivity.class);
                    intent.putExtra(AppConstants.EXTRA_USER_TYPE, "Vendor");
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.distributor_list:
                    intent = new Intent(MDealerPanelActivity.this, UserListActivity.class);
                    intent.putExtra(AppConstants.EXTRA_USER_TYPE, "Dealer");
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.masterdistributor_list:
                    intent = new Intent(MDealerPanelActivity.this, UserListActivity.class);
                    intent.putExtra(AppConstants.EXTRA_USER_TYPE, "MDealer");
                    startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl,
                            R.anim.abc_anim);
                    break;
                case R.id.add_user:
                    startActivity(new Intent(MDealerPanelActivity.this, CreateUserActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl,
                            R.anim.abc_anim);
                    break;
                case R.id.credit_debit:
                    startActivity(new Intent(MDealerPanelActivity.this, CreditandDebitActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl,
                            R.anim.abc_anim);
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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_mdealer);
        context = this;
        preferences = new SessionManager2(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TOOLBAR_TITLE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(
                R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        creditDebitLabel = (TextView) findViewById(R.id.credit_debit);
        // With credit enabled and debit "false" the button is relabelled to credit only; with
        // credit enabled and any other debit value the layout's text is kept; with credit not
        // "true" the button is removed with GONE.
        if (preferences.getCreditEnabled().equals("true")) {
            if (preferences.getDebitEnabled().equals("false")) {

                creditDebitLabel.setText(getString(R.string.credit));
            }
        } else {
            creditDebitLabel.setVisibility(View.GONE);
        }
        findViewById(R.id.add_user).setOnClickListener(this);
        findViewById(R.id.credit_debit).setOnClickListener(this);
        // INVISIBLE, unlike GONE above, keeps the hidden button's space, so the remaining buttons
        // stay where they are.
        if (preferences.getCreateUserEnabled().equals("false")) {
            findViewById(R.id.add_user).setVisibility(View.INVISIBLE);
        }
        if (preferences.getVendorAllowed().equals("false")) {
            findViewById(R.id.retailer_list).setVisibility(View.INVISIBLE);
        }
        if (preferences.getDealerAllowed().equals("false")) {
            findViewById(R.id.distributor_list).setVisibility(View.INVISIBLE);
        }
        if (preferences.getMasterDealerAllowed().equals("false")) {
            findViewById(R.id.masterdistributor_list).setVisibility(View.INVISIBLE);
        }
        // Listeners are attached whether or not the flags above hid these buttons.
        findViewById(R.id.retailer_list).setOnClickListener(this);
        findViewById(R.id.distributor_list).setOnClickListener(this);
        findViewById(R.id.masterdistributor_list).setOnClickListener(this);
    }
}
