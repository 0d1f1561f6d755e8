/*
 * Lets the user ask the server for a password reset by entering a username. A click on the forgot
 * button runs validateInput, and only if that passes does submitRequest post the trimmed username
 * and the app type to AppConstants.FORGOT_URL through PaymentStatusRequest2, with a non-cancelable
 * progress dialog shown while it waits. The reply comes back through onOpcodeUpdate, which hides
 * the dialog and shows a message dialog chosen by the opcode. onCreate must run before anything
 * else, since it sets context, responseListener, session and progressDialog, which the other
 * methods read.
 */
package com.jalrano.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import unnamed.BaseActivity;
import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.PaymentStatusRequest2;
import unnamed.SessionManager2;

public class ForgotActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    private static final String TAG = OTPActivity.class.getSimpleName();
    OpcodeListener responseListener;
    Context context;

    //activity fields
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private EditText usernameField;
    private TextInputLayout usernameLayout;
    private SessionManager2 session;
    private ProgressDialog progressDialog;
    private Timer timer = new Timer();

    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns true only when the username passes the rule for the session's mobile-login flag. On
     * failure it sets an error on the layout and focuses the field. Empty text fails in every
     * case. With the flag "true" the trimmed text needs at least ten characters, so "987654321"
     * (9) fails and "9876543210" passes. With "false", null or any other flag, any non-empty text
     * passes. An exception is reported and the result stays false.
     */
    private boolean validateInput() {
        boolean valid = false;
        try {
            if (usernameField.getText().toString().trim().length() < 1) {
                usernameLayout.setError(getString(R.string.err_msg_name));
                focusView(usernameField);
            } else if (session.getMobileLoginFlag() != null && session.getMobileLoginFlag().equals("true")) {
                // Nine characters or fewer are rejected here, so a mobile-number login needs at
                // least ten.
                if (usernameField.getText().toString().trim().length() <= 9) {
                    usernameLayout.setError(getString(R.string.err_v_msg_name));
                    focusView(usernameField);
                } else {
                    usernameLayout.setErrorEnabled(false);
                    valid = true;
                }
            } else if (session.getMobileLoginFlag() != null && session.getMobileLoginFlag().equals("false")) {
                if (usernameField.getText().toString().trim().length() < 1) {
                    usernameLayout.setError(getString(R.string.err_v_msg_name));
                    focusView(usernameField);
                } else {
                    usernameLayout.setErrorEnabled(false);
                    valid = true;
                }
            } else {
                usernameLayout.setErrorEnabled(false);
                valid = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
        return valid;
    }

    /**
     * With no network connection nothing is sent and an error dialog is shown instead. Otherwise
     * the progress dialog goes up before sending and stays up until onOpcodeUpdate hides it.
     */
    private void submitRequest() {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.USERNAME_KEY, usernameField.getText().toString().trim());
                params.put(AppConstants.APP_TYPE_KEY, AppConstants.APP_TYPE_VALUE);
                // The reply is delivered to responseListener, which onCreate sets to this
                // activity, so it arrives in onOpcodeUpdate.
                PaymentStatusRequest2.getInstance(getApplicationContext()).send(responseListener, AppConstants.FORGOT_URL, params);
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * The isShowing check keeps repeated calls from showing the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The isShowing check makes this harmless to call when no request is pending.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hides the progress dialog first, then picks the dialog by opcode. SUCCESS shows a fixed
     * success text, FAILED and ERROR show the server's opcodeMsg, and any other opcode also shows
     * opcodeMsg. A null opcode throws inside the try and is only reported.
     */
    @Override
    public void onOpcodeUpdate(String opcode, String opcodeMsg) {
        try {
            hideProgress();
            if (opcode.equals("SUCCESS")) {
                new MessageDialog(context, 2).setTitleText(getString(R.string.success)).setContentText(getString(R.string.password_send)).show();
            } else if (opcode.equals("FAILED")) {
                new MessageDialog(context, 1).setTitleText(getString(R.string.oops)).setContentText(opcodeMsg).show();
            } else if (opcode.equals("ERROR")) {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(opcodeMsg).show();
            } else {
                new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(opcodeMsg).show();
            }
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Closes the screen with finish() in place of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only the forgot button's id is handled. The toolbar is also registered in onCreate, but its
     * id matches no case, so its clicks fall through.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_forgot:
                    if (validateInput()) {
                        submitRequest();
                    }
                    break;
            }
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens; focusView switches it to visible only
        // after a validation error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_forgot);

        // Both must be set before any click, since submitRequest and the dialogs read context and
        // responseListener.
        context = this;
        responseListener = this;
        session = new SessionManager2(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss it while the reset request is pending.
        progressDialog.setCancelable(false);

        //getting views
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        //setting toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.forgot));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        usernameField = (EditText) findViewById(R.id.input_username);

        findViewById(R.id.btn_forgot).setOnClickListener(this);
        findViewById(R.id.toolbar).setOnClickListener(this);
    }
}
