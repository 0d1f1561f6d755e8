/*
 * Renders the company name and address from SessionManager2 as simple HTML through one method that
 * both onCreate and the loader callback call, so the page looks the same before and after a
 * refresh. onCreate must set appInfo and aboutText before the first call. Any failure of the
 * request or the redraw is logged to Firebase Crash and printed instead of being shown to the
 * user.
 */
package com.jalrano.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.NetworkUtils;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;
import unnamed.SiteSettingsLoader;

/**
 * "About Us" page of the menus: the company's name and address from the stored site settings.
 * It draws the stored values at once, then asks SiteSettingsLoader for fresh ones and redraws
 * when it answers "SET".
 */
public class AboutUsActivity extends BaseActivity implements OpcodeListener {

    public static final String TAG = AboutUsActivity.class.getSimpleName();

    Context context;
    private TextView aboutText;
    private SessionManager2 appInfo;

    private void showAbout() {
        // The company name appears twice, as a bold heading and in the closing welcome line;
        // Html.fromHtml turns the br and b tags into line breaks and bold spans.
        aboutText.setText(Html.fromHtml("<b>" + appInfo.getCompanyName() + "</b>"
                + " <br/> " + appInfo.getAddress()
                + " <br/>  <br/> <b>Welcome To " + appInfo.getCompanyName() + "</b>"));
    }

    @Override
    public void onOpcodeUpdate(String opCode, String message) {
        try {
            // Only "SET" redraws; any other opcode leaves the stored values on screen and shows no
            // message.
            if (opCode.equals("SET")) {
                showAbout();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        context = this;
        appInfo = new SessionManager2(getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.ABOUT_US);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        aboutText = (TextView) findViewById(R.id.about_text);
        showAbout();
        try {
            // Offline, no request is sent and the page keeps the stored values.
            if (NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.PARAM_DEVICE_TYPE, AppConstants.DEVICE_ANDROID);
                SiteSettingsLoader.getInstance(context).sendRequest(this, AppConstants.URL_SITE_SETTINGS, params);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
