/*
 * Offers three buttons, each opening another screen: user creation, credit and debit, and the user
 * list. onCreate sets up the toolbar with a back arrow and registers the activity as the click
 * listener for all three buttons. onClick picks the target activity by view id and starts it with
 * the same slide transition.
 */
package com.jalrano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import unnamed.BaseActivity;
import unnamed.AppConstants;

public class VendorPanelActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = VendorPanelActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate; onClick uses it to build the Intents and to apply the
     * transition.
     */
    Context context;
    private Toolbar toolbar;

    /**
     * Each case starts its activity and then applies the same enter and exit animations; a click
     * from any other view id does nothing.
     */
    @Override
    public void onClick(final View src) {
        try {
            Intent mIntent;
            switch (src.getId()) {
                case R.id.add_user:
                    mIntent = new Intent(context, CreateUserActivity.class);
                    startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.credit_debit:
                    mIntent = new Intent(context, CreditandDebitActivity.class);
                    startActivity(mIntent);
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.user_list:
                    mIntent = new Intent(context, UserListActivity.class);
                    startActivity(mIntent);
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
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the panel opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_vendor);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_VENDOR_PANEL);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // All three buttons share this activity's onClick, which tells them apart by id.
        findViewById(R.id.add_user).setOnClickListener(this);
        findViewById(R.id.credit_debit).setOnClickListener(this);
        findViewById(R.id.user_list).setOnClickListener(this);
    }
}
