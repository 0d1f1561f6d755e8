/*
 * Collects a mobile number, email and name, validates them in that order, and posts them as a
 * registration request, then reacts to the server's answer. A click on the register button runs
 * the three validators joined by short-circuit AND, so only the first failing field shows its
 * error and takes focus. When all three pass, submitRegistration shows a non-cancelable progress
 * dialog and hands the trimmed values to PaymentStatusRequest3, with this activity as the
 * OpcodeListener. The reply comes back through onOpcodeUpdate, which closes the progress dialog
 * and shows a result dialog; on SUCCESS, that dialog's confirm button moves the user to
 * LoginActivity.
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
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.PaymentStatusRequest3;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;

public class RegisterActivity extends BaseActivity implements OpcodeListener , View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate; used as the Context for dialogs and, by cast, as the
     * Activity that starts LoginActivity.
     */
    Context context;

    /**
     * Listener passed to the network request; onCreate points it at this activity so replies reach
     * onOpcodeUpdate.
     */
    OpcodeListener call;

 private CoordinatorLayout coordinatorLayout;

    private EditText emailInput;
    private EditText nameInput;
    private EditText numberInput;
    private TextInputLayout emailLayout;

    private TextInputLayout nameLayout;
    private TextInputLayout numberLayout;
    private ImageView logo;
    private ProgressDialog progressDialog;
    private SessionManager2 session;



    /**
     * Moves focus to the given field and, only if focus was granted, switches the window to always
     * show the soft keyboard, overriding the hidden mode set in onCreate.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }



    /**
     * TextUtils.isEmpty runs first, so a null or empty string returns false without reaching the
     * pattern matcher.
     */
    private static boolean isValidEmail(final String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts the number only when its trimmed text is at least 10 characters long; characters are
     * counted, not checked for digits, here. Example: "12345" has length 5, falls into the second
     * branch and gets the too-short error, while an empty field gets the separate empty-field
     * error.
     */
    private boolean validateNumber() {
        boolean isValid = false;
        try {
            if (this.numberInput.getText().toString().trim().length() < 1) {
                this.numberLayout.setError(getString(R.string.err_msg_numberp));
                focusView(this.numberInput);
            } else if (this.numberInput.getText().toString().trim().length() <= 9) {
                this.numberLayout.setError(getString(R.string.err_v_msg_numberp));
                focusView(this.numberInput);
            } else {
                // Disabling the error clears any message left by an earlier failed attempt.
                this.numberLayout.setErrorEnabled(false);
                isValid = true;
            }
        } catch (Exception e) {
            // An exception leaves isValid false, so the caller treats the field as invalid and
            // does not submit.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isValid;
    }

    private boolean validateEmail() {
        boolean isValid = false;
        try {
            String email = this.emailInput.getText().toString().trim();
            // Empty and malformed addresses share one error message; surrounding whitespace is
            // trimmed before matching.
            if (email.isEmpty() || !isValidEmail(email)) {
                this.emailLayout.setError(getString(R.string.err_v_msg_email));
                focusView(this.emailInput);
            } else {
                this.emailLayout.setErrorEnabled(false);
                isValid = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isValid;
    }

    private boolean validateName() {
        boolean isValid = false;
        try {
            // Only requires a non-blank name; there is no length or character rule.
            if (this.nameInput.getText().toString().trim().length() < 1) {
                this.nameLayout.setError(getString(R.string.err_msg_username));
                focusView(this.nameInput);
            } else {
                this.nameLayout.setErrorEnabled(false);
                isValid = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isValid;
    }



    /**
     * Nothing is sent when the network check fails; the user sees a connection dialog instead.
     */
    private void submitRegistration() {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                this.progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                // The dialog stays up until onOpcodeUpdate calls hideProgress, because onCreate
                // made it non-cancelable.
                showProgress();

                // Values are trimmed the same way the validators trimmed them, so the text that
                // was checked is the text that is sent.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.PARAM_NUMBER, this.numberInput.getText().toString().trim());
                params.put(AppConstants.PARAM_EMAIL, this.emailInput.getText().toString().trim());
                params.put(AppConstants.PARAM_NAME, this.nameInput.getText().toString().trim());
                params.put(AppConstants.COMMON_PARAM_KEY, AppConstants.COMMON_PARAM_VALUE);

                PaymentStatusRequest3.getInstance(getApplicationContext()).sendRequest(this.call, AppConstants.REGISTER_URL, params);
                // Returning here keeps the offline dialog below from appearing after a request was
                // sent.
                return;
            }
            new MessageDialog(this.context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }



    /**
     * The isShowing checks let showProgress and hideProgress be called more than once without
     * showing the dialog twice or dismissing a closed one.
     */
    private void showProgress() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    private void hideProgress() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Receives the server's reply and closes the progress dialog first, for every status. Status
     * strings are matched exactly and case-sensitively: SUCCESS leads to the login screen, FAILED
     * and ERROR show the server's message, and any other value also shows the message.
     */
    @Override
    public void onOpcodeUpdate(String status, String message) {
        try {
            hideProgress();
            if (status.equals("SUCCESS")) {
                new MessageDialog(this.context, 2).setTitleText(this.context.getResources().getString(R.string.good)).setContentText(this.context.getResources().getString(R.string.register)).setConfirmText(this.context.getResources().getString(R.string.ok)).setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog customDialog) {
                        customDialog.dismiss();
                        // On confirm, this activity is finished right after LoginActivity is
                        // started, so it is removed rather than left beneath the login screen.
                        Intent intent = new Intent(RegisterActivity.this.context, LoginActivity.class);
                        intent.addFlags(67108864);
                        ((Activity) RegisterActivity.this.context).startActivity(intent);
                        ((Activity) RegisterActivity.this.context).finish();
                        ((Activity) RegisterActivity.this.context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }
                }).show();
            } else if (status.equals("FAILED")) {
                // FAILED uses dialog type 1, while ERROR and unknown statuses use type 3; in all
                // three cases the message text comes from the server.
                new MessageDialog(this.context, 1).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else if (status.equals("ERROR")) {
                new MessageDialog(this.context, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                new MessageDialog(this.context, 3).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Back simply finishes the activity, with no transition override and no confirmation.
     */
    @Override
      public void onBackPressed() {
        finish();
    }

    /**
     * Only the register button is handled; clicks from any other view fall through to the default
     * case and do nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_reg: {
                    // Short-circuit evaluation means a bad number hides any email and name errors
                    // until the number is fixed.
                    if (validateNumber() && validateEmail() && validateName()) {
                        submitRegistration();
                    }
                    return;
                }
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
     * Sets context and call before any click can trigger a request, makes the progress dialog
     * non-cancelable, and wires only the register button to onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry; focusView later switches it to always visible when a
        // field fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);
        this.context = this;
        this.call = this;
        this.session = new SessionManager2(getApplicationContext());
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.reg));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         this.numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
         this.emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
         this.nameLayout = (TextInputLayout) findViewById(R.id.input_layout_name);

         this.numberInput = (EditText) findViewById(R.id.input_number);
         this.emailInput = (EditText) findViewById(R.id.input_email);
         this.nameInput = (EditText) findViewById(R.id.input_name);
         this.logo = (ImageView) findViewById(R.id.logo);
        findViewById(R.id.btn_reg).setOnClickListener(this);

    }
}
