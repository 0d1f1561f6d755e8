/*
 * Lets the user type an OTP and submit it for verification, and lets them ask for a new OTP.
 * Verification goes against a transaction reference, or through a separate no-transaction request
 * when that reference is "0". onCreate reads the reference and beneficiary code from the intent
 * extras, shows sender details from SessionManager2 and starts a sender-info refresh. Each request
 * method builds a parameter map from the session and the intent values and hands it to a singleton
 * client, with this activity as the listener, so every reply comes back through onOpcodeUpdate.
 * onCreate must run first, since the request methods use the session, progress dialog and listener
 * it sets up.
 */
package com.jalrano.rbldmr.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import unnamed.RsbrResponseHandler;
import unnamed.SessionManager2;
import unnamed.SessionRefreshClient;
import unnamed.SessionResultListener;
import unnamed.VdbResultListener;

/**
 * Serves as its own OpcodeListener for network replies and as its own click listener for the
 * submit and resend buttons, which are told apart by view id.
 */
public class RBLOTPActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    /**
     * Written to the Firebase crash log before each exception reported from this screen.
     */
    private static final String TAG = RBLOTPActivity.class.getSimpleName();

    static {
        // Enables AppCompat's loading of vector drawables from resources; being static, it runs
        // once when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Toolbar toolbar;

    private CoordinatorLayout coordinatorLayout;

    private TextView backView;

    private ProgressDialog progressDialog;

    private SessionManager2 session;

    private EditText otpInput;

    private TextView resendView;

    private TextView errorView;

    /**
     * Compared with SessionManager2.getGender(); only an exact, case-sensitive match swaps the
     * avatar to the woman drawable, otherwise the layout's own image stays.
     */
    private String gender = "FEMALE";

    private ImageView genderImage;

    private TextView senderNameView;

    private TextView limitView;

    /**
     * Transaction reference number passed in the intent.
     * A value of "0" means there is no transaction to verify.
     */
    private String transactionRefNo = "";

    /**
     * Beneficiary code from the intent extras; sent unchanged with both verify requests and with
     * the resend request.
     */
    private String beneficiaryCode = "";

    /**
     * Set to this activity in onCreate and used for dialogs and intents, including inside the
     * anonymous listeners.
     */
    Context context;

    /**
     * Also this activity; passed to every network client so that replies reach onOpcodeUpdate.
     */
    OpcodeListener listener;

    /**
     * put the focus view to the desired place
     *
     * @param view The view from the app context
     */
    private void focusView(View view) {
        // requestFocus returns false when the view cannot take focus, and the keyboard then stays
        // as onCreate set it (always hidden); otherwise the window switches to always showing it.
        if(view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Verify the user supplied OTP for the transaction
     */
    private void verifyOtp(final String otp) {
        try{
            // Without a network the request is not sent and no progress dialog appears, so nothing
            // is left for onOpcodeUpdate to dismiss.
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage("Otp verification...");
                // The dialog is non-cancelable and stays up until onOpcodeUpdate calls
                // hideProgress.
                showProgress();
                // Unlike verifyOtpNoTransaction, this map carries TransactionRefNo and goes
                // through SessionResultListener rather than VdbResultListener.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("TransactionRefNo", transactionRefNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("OTP", otp);
                params.put("RemitterCode", session.getMobile());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                SessionResultListener.getInstance(getApplicationContext()).request(listener, AppConstants.URL_VERIFY_OTP, params);
            }else{
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Verify the user supplied OTP when there is
     * no transaction reference
     */
    private void verifyOtpNoTransaction(final String otp) {
        try{
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage("Otp verification...");
                showProgress();
                // Same fields as verifyOtp minus TransactionRefNo, since onClick only takes this
                // path when the reference is "0".
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("OTP", otp);
                params.put("RemitterCode", session.getMobile());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                VdbResultListener.getInstance(getApplicationContext()).request(listener, AppConstants.URL_VERIFY_OTP_NO_TXN, params);
            }else{
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Validate the user supplied OTP
     * @return true if an OTP was entered
     */
    private boolean validateOtpInput() {
        // Starts false, so an exception inside the check also reports the input as invalid.
        boolean isValid = false;
        try{
        // Trimming makes whitespace count as empty: "  " fails, " 1234 " passes; nothing beyond
        // one character is checked.
        if (otpInput.getText().toString().trim().length() < 1) {
            errorView.setText(getString(R.string.err_msg_rbl_otp));
            errorView.setVisibility(View.VISIBLE);
            // Moves focus to the OTP field and, through focusView, brings up the keyboard.
            focusView(otpInput);
        } else {
            errorView.setVisibility(View.GONE);
            isValid = true;
        }
    }catch (Exception e){
        e.printStackTrace();
        FirebaseCrash.log(TAG);
        FirebaseCrash.report(e);
    }
        return isValid;
    }

    /**
     * Load the sender information. This gets the
     * transaction limit and other sender info details
     */
    private void loadSenderInfo(){
        try{
        // Unlike the other requests this shows no progress dialog, so the refresh runs in the
        // background; its reply still lands in onOpcodeUpdate.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Map<String,String> params = new HashMap<>();
            params.put(AppConstants.KEY_USER_ID,session.getUserId());
            params.put("SessionID",session.getSessionId());
            params.put(AppConstants.KEY_SOURCE,AppConstants.SOURCE_ANDROID);
            // Sends only user id, session id and source, through SessionRefreshClient.
            SessionRefreshClient.getInstance(getApplicationContext()).sendRequest(listener, AppConstants.URL_SESSION_REFRESH,params);
        }else{
            new MessageDialog(getApplicationContext(),3)
                    .setTitleText(getString(R.string.oops))
                    .setContentText(getString(R.string.network_conn))
                    .show();
        }
    }catch (Exception e){
        FirebaseCrash.log(TAG);
        FirebaseCrash.report(e);
        e.printStackTrace();
    }
    }

    /**
     * Request a new OTP for the transaction
     */
    private void resendOtp(){
        try{
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // Carries TransactionRefNo and BeneficiaryCode but no OTP; onCreate hides the
                // resend view when the reference is "0", so the button cannot reach this in that
                // case.
                progressDialog.setMessage(AppConstants.MSG_PLEASE_WAIT);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("TransactionRefNo", transactionRefNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("RemitterCode", session.getMobile());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                RsbrResponseHandler.getInstance(getApplicationContext()).sendRequest(listener, AppConstants.URL_RESEND_OTP, params);
            }else{
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Checks isShowing so repeated calls skip a second show; hideProgress likewise skips
     * dismissing a hidden dialog.
     */
    private void showProgress() {
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onOpcodeUpdate(String opcode, String message) {
        try{
            hideProgress();
            // Opcodes are matched exactly and case-sensitively; a null opcode throws and falls
            // into the catch below.
            if(opcode.equals("VBR0")){
                // VBR0 and VDB0 take the same path: a confirmation dialog whose OK button
                // dismisses it, opens RBLTabsActivity and finishes this screen.
                new MessageDialog(context, 2)
                        .setTitleText(context.getResources().getString(R.string.good))
                        .setContentText(message)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog messageDialog) {
                                messageDialog.dismiss();
                                startActivity(new Intent(context,RBLTabsActivity.class));
                                ((Activity) context).finish();
                            }
                        })
                        .show();
            }else
            if(opcode.equals("VDB0")){
                new MessageDialog(context, 2)
                        .setTitleText(context.getResources().getString(R.string.good))
                        .setContentText(message)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog messageDialog) {
                                messageDialog.dismiss();
                                startActivity(new Intent(context,RBLTabsActivity.class));
                                ((Activity) context).finish();
                            }
                        })
                        .show();
            }else
            if(opcode.equals("RSBR0")){
                // RSBR0 shows a success dialog but keeps the user here to type the new OTP.
                new MessageDialog(context, 2)
                        .setTitleText(getString(R.string.success))
                        .setContentText(message)
                        .show();
            }else{
                // Any other opcode is treated as a failure and its message is shown as received.
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
            // Runs after every branch, so each reply, including a success that leads away, is
            // followed by a sender-info refresh request.
            loadSenderInfo();
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; back always opens RBLTabsActivity and finishes this
        // activity instead of returning to the screen that started it.
        startActivity(new Intent(context, RBLTabsActivity.class));
        ((Activity) context).finish();
    }

    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                case R.id.btn_otc:
                    // The OTP is trimmed before sending, matching the trimmed check in
                    // validateOtpInput.
                    if (validateOtpInput()){
                        // A reference of "0" selects the no-transaction verification; any other
                        // value, including the empty default, goes through verifyOtp.
                        if (transactionRefNo.equals("0")){
                            verifyOtpNoTransaction(otpInput.getText().toString().trim());
                        }else
                            verifyOtp(otpInput.getText().toString().trim());
                    }
                    break;
                case R.id.re_otc:
                    resendOtp();
                    // The old OTP is cleared after resendOtp returns; the watcher then hides any
                    // error because the field is empty.
                    otpInput.setText("");
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusView switches it to visible only after a failed
        // validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_rbl_otp);

        context = this;
        listener = this;
        session = new SessionManager2(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss the spinner while a request is pending.
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        backView = (TextView) findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RBLTabsActivity.class));
                ((Activity) context).finish();
            }
        });

        genderImage = (ImageView) findViewById(R.id.gender);
        senderNameView = (TextView) findViewById(R.id.sendername);
        limitView = (TextView) findViewById(R.id.limit);

        otpInput = (EditText) findViewById(R.id.input_otp);
        errorView = (TextView) findViewById(R.id.errorinputOTP);
        resendView = (TextView) findViewById(R.id.re_otc);

        // Failures in this block are only printed, not reported, and skip its remaining steps,
        // such as the sender name and limit text.
        try{
            Bundle bundle = getIntent().getExtras();
            if (bundle!=null){
                // If extras exist but lack a key, bundle.get returns null, which replaces the
                // empty default.
                transactionRefNo = (String) bundle.get("TransactionRefNo");
                beneficiaryCode = (String) bundle.get("BeneficiaryCode");
            }
            // Hiding the resend view removes the only click path to resendOtp when there is no
            // transaction.
            if (transactionRefNo.equals("0")){
                resendView.setVisibility(View.GONE);
            }

            // Fired before the views below are filled, so those views show what the session holds
            // now, not the refresh result.
            loadSenderInfo();
            if(session.getGender().equals(gender))
                genderImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_woman));

            senderNameView.setText(session.getSenderName());
            // Double.valueOf(...).toString() gives Java's double text, e.g. a limit of 5000 shows
            // as "Available Monthly Limit ₹ 5000.0".
            limitView.setText("Available Monthly Limit ₹ " + Double.valueOf(session.getMonthlyLimit()).toString());

        }catch (Exception e){
            e.printStackTrace();
        }

        // Button listeners are attached after the try block, so they are set even if reading
        // extras or session values failed.
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);

        otpInput.addTextChangedListener(new OtpInputWatcher(otpInput));
    }


    /**
     * Keeps the error line in step with typing: an edit that leaves text calls validateOtpInput,
     * whose non-empty branch hides the error, and an empty field hides it directly, so the error
     * only appears after a submit click.
     */
    class OtpInputWatcher implements TextWatcher {

        private View view;

        private OtpInputWatcher(View view){
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            try{
                // Switches on the watched view's id; only input_otp is handled, and any other id
                // does nothing.
                switch (view.getId()){
                    case R.id.input_otp:
                        if(!otpInput.getText().toString().trim().isEmpty())
                            validateOtpInput();
                        else
                            errorView.setVisibility(View.GONE);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }
    }

}
