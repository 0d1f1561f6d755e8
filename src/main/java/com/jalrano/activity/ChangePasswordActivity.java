/*
 * Lets the user change the account password and then forces a fresh login. The recharge button
 * checks the old field, then the new and confirm fields. Only when both pass does it send the
 * token, old password, new password and domain to URL_CHANGE_PASSWORD through the
 * ResponseStatusRequest singleton, with this activity as the OpcodeListener. All three fields are
 * cleared right after the request goes out, so after a failure they must be typed again. On
 * "SUCCESS", onOpcodeUpdate saves a logged-out session, opens LoginActivity and finishes both the
 * activity held in AppConstants.appContext and this one.
 */
package com.jalrano.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.ResponseStatusRequest;
import unnamed.SessionManager2;

/**
 * Handles its own recharge and cancel clicks and receives the password-change result.
 */
public class ChangePasswordActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    public static final String TAG = ChangePasswordActivity.class.getSimpleName();

    Context context;

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout oldPasswordLayout;
    private EditText oldPasswordField;
    private TextInputLayout newPasswordLayout;
    private EditText newPasswordField;
    private TextInputLayout confirmPasswordLayout;
    private EditText confirmPasswordField;
    private TextView marqueeText;
    private ProgressDialog progressDialog;

    private SessionManager2 sessionManager;

    /**
     * Set to this activity in onCreate and passed to the request, so the result reaches
     * onOpcodeUpdate.
     */
    private OpcodeListener callback;


    /**
     * Changes only the window's soft-input mode, and only when the view actually took focus.
     */
    private void focusAndShowKeyboard(View v) {

        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns after handing the request over; the result arrives in onOpcodeUpdate, and a
     * non-cancelable progress dialog covers the screen until then. Without a network no request is
     * sent and only a message dialog appears.
     */
    private void changePassword(String oldPassword, String newPassword) {

        try {

            if (NetworkUtils.isNetworkAvailable(context)) {

                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();

                Map<String, String> mapParams = new HashMap<>();
                mapParams.put(AppConstants.keyApiToken, sessionManager.getToken());
                mapParams.put(AppConstants.KEY_OLD_PASSWORD, oldPassword);
                mapParams.put(AppConstants.KEY_NEW_PASSWORD, newPassword);
                mapParams.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);

                ResponseStatusRequest.getInstance(context).request(callback, AppConstants.URL_CHANGE_PASSWORD, mapParams);

            } else {

                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks only that the trimmed old password is not empty. Whether it is the right password is
     * not checked here.
     */
    private boolean validateOldPassword() {

        boolean bool = false;

        try {

            if (oldPasswordField.getText().toString().trim().length() < 1) {

                oldPasswordLayout.setError(getString(R.string.err_msg_old));
                focusAndShowKeyboard(oldPasswordField);

            } else {

                oldPasswordLayout.setErrorEnabled(false);
                bool = true;
            }

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return bool;
    }

    /**
     * Passes when the trimmed new password is non-empty and equals the trimmed confirm text. A
     * mismatch puts the error and focus on the confirm field, not the new one.
     */
    private boolean validateNewPasswords() {

        boolean bool = false;

        try {

            if (newPasswordField.getText().toString().trim().length() < 1) {

                newPasswordLayout.setError(getString(R.string.err_msg_new));
                focusAndShowKeyboard(newPasswordField);

            } else if (!newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {

                confirmPasswordLayout.setError(getString(R.string.err_msg_conf));
                focusAndShowKeyboard(confirmPasswordField);

            } else {

                // Both errors are cleared, since an earlier mismatch left its error on the confirm
                // layout.
                newPasswordLayout.setErrorEnabled(false);
                confirmPasswordLayout.setErrorEnabled(false);
                bool = true;
            }

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return bool;
    }

    private void showProgress() {

        // Guarded so repeated calls never show the dialog twice.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress() {

        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onOpcodeUpdate(String status, String message) {

        try {

            hideProgress();

            if (status.equals("SUCCESS")) {

                // The home activity is reached through the static AppConstants.appContext, which
                // must hold an Activity at this point or the cast fails into the catch.
                sessionManager.saveSession(AppConstants.actionLogout, AppConstants.zeroDigits, AppConstants.zeroDigits);

                // Login starts first, then the activity in appContext finishes, then this one. If
                // that cast throws, this activity's finish() is skipped.
                startActivity(new Intent(context, LoginActivity.class));
                ((Activity) AppConstants.appContext).finish();
                finish();

            } else if (status.equals("FAILED")) {

                // "FAILED" and "ERROR" both show the server's own message; any other status falls
                // through to the generic server string.
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();

            } else if (status.equals("ERROR")) {

                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();

            } else {

                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }

        } catch (Exception e) {

            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        ChangePasswordActivity.this.finish();
    }

    @Override
    public void onClick(View v) {

        try {

            switch (v.getId()) {

                case R.id.cancel:

                    // Cancel only empties the fields. It neither leaves the screen nor clears
                    // shown error messages.
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                    confirmPasswordField.setText("");

                    break;

                case R.id.recharge:

                    try {

                        // The check short-circuits. The new-password checks run only once the old
                        // password is present, so one error at a time gets focus.
                        if (validateOldPassword() && validateNewPasswords()) {

                            // The confirm text is sent as the new password. Validation has just
                            // proved it equals the trimmed new text: " abc" and "abc " both pass
                            // and both send "abc".
                            changePassword(oldPasswordField.getText().toString().trim(), confirmPasswordField.getText().toString().trim());

                            // The fields are cleared as soon as the request starts, before any
                            // result, so they are empty whatever the outcome.
                            oldPasswordField.setText("");
                            newPasswordField.setText("");
                            confirmPasswordField.setText("");
                        }

                    } catch (Exception e) {
                        // Exceptions here are only printed, not reported to FirebaseCrash, because
                        // this inner catch stops them from reaching the outer one.
                        e.printStackTrace();
                    }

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
        // Keeps the keyboard down when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_changepassword);

        // Both must be set before any click can reach changePassword, which uses context and
        // passes callback to the request.
        context = this;
        callback = this;

        sessionManager = new SessionManager2(context);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_CHANGE_PASSWORD);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorchange);
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_old);
        oldPasswordField = (EditText) findViewById(R.id.input_old);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_new);
        newPasswordField = (EditText) findViewById(R.id.input_new);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_conf);
        confirmPasswordField = (EditText) findViewById(R.id.input_conf);

        marqueeText = (TextView) findViewById(R.id.marqueetext);
        // The stored marquee text is rendered as HTML. setSelected(true) is what lets a TextView
        // marquee scroll.
        marqueeText.setText(Html.fromHtml(sessionManager.getMarqueeText()));
        marqueeText.setSelected(true);

        // Only these two buttons are wired, and onClick ignores any other id.
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

    }
}
