/*
 * Shows the details of a transfer passed in the intent extras and lets the user request its
 * refund, then confirm it with an OTP. onCreate copies the transfer fields into member fields and
 * text views, shows sender data from SessionManager2 and starts a sender-info refresh. The request
 * button sends the refund request, and the submit button sends the same fields plus the trimmed
 * OTP as the confirmation. All replies pass through onOpcodeUpdate, which after VRT0 triggers an
 * account limit request and a login request, and on SUCCESS calls the shared RechargeCallback
 * listeners held in AppConstants.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountLimitClient;
import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.RechargeCallback;
import unnamed.RtResponseHandler;
import unnamed.SessionManager2;
import unnamed.SessionRefreshClient;
import unnamed.VrtResultListener;

/**
 *
 * Activity to refund a transfer of the user
 */

public class RBLRefundActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    /**
     * Written to the Firebase crash log before each exception reported from this screen.
     */
    public static final String TAG = RBLRefundActivity.class.getSimpleName();

    static {
        // Enables AppCompat's loading of vector drawables from resources; being static, it runs
        // once when the class loads, before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private CoordinatorLayout coordinatorLayout;

    private TextView backView;

    private ProgressDialog progressDialog;

    private SessionManager2 session;

    private EditText otpInput;

    private TextView errorView;

    /**
     * Compared with SessionManager2.getGender(); only an exact, case-sensitive match swaps the
     * avatar to the woman drawable.
     */
    private String gender = "FEMALE";

    private ImageView genderImage;

    private TextView senderNameView;

    private TextView limitView;

    /**
     * Set to this activity in onCreate and used for dialogs, intents, network checks and client
     * lookups.
     */
    Context context;

    /**
     * Also this activity; every request passes it so that replies reach onOpcodeUpdate.
     */
    OpcodeListener listener;

    /**
     * Transfer identifiers from the intent, sent as OriginalTransactionRefNo and OriginalAckNo in
     * both refund requests; they stay null if the activity starts without extras.
     */
    private String transactionRefNo;

    private String ackNo;

    private String notes = "";

    private TextView bankNameView;

    private TextView typeView;

    private TextView accountView;

    private TextView ifscView;

    private TextView amountView;

    /**
     * With amount and remittanceType, passed unchanged into both refund requests; onClick reads
     * these fields, not the text views.
     */
    private String beneficiaryCode;

    private String amount;

    private String remittanceType;

    private String defaultRemittanceTypeValue = "IMPS";

    /**
     * bankName, accountNumber and ifscCode are only copied to their views in onCreate and are not
     * sent with any request.
     */
    private String bankName;

    private String accountNumber;

    private String ifscCode;

    /**
     * Three callbacks copied from static AppConstants fields in onCreate; any of them may be null,
     * and each non-null one is called when a SUCCESS reply arrives.
     */
    private RechargeCallback firstListener;

    private RechargeCallback secondListener;

    private RechargeCallback thirdListener;

    /**
     * put the focus view to the desired place
     *
     * @param view The view from the app context
     */
    private void focusView(View view) {
        // Only when focus is taken does it force the keyboard visible.
        if(view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Sends the transfer identifiers, amount and remittance type, with no OTP, through
     * RtResponseHandler; the arguments are the fields filled in onCreate.
     */
    private void requestRefund(String transactionRefNo, String ackNo, String amount, String beneficiaryCode, String remittanceType){
        try{
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.MSG_PLEASE_WAIT);
                // The dialog is non-cancelable and stays until onOpcodeUpdate dismisses it; with
                // no network it is never shown.
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getMobile());
                params.put("OriginalTransactionRefNo", transactionRefNo);
                params.put("OriginalAckNo", ackNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("Amount",amount);
                params.put("RemittanceType",remittanceType);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                RtResponseHandler.getInstance(getApplicationContext()).sendRequest(listener, AppConstants.URL_REFUND_REQUEST, params);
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
     * Builds the same map as requestRefund plus OTP, but sends it through VrtResultListener to the
     * confirmation URL, so the two calls differ only in that key, the client and the endpoint.
     */
    private void confirmRefund(String transactionRefNo, String ackNo, String amount, String beneficiaryCode, String remittanceType, String otp){
        try{
            if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.MSG_PLEASE_WAIT);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getMobile());
                params.put("OriginalTransactionRefNo", transactionRefNo);
                params.put("OriginalAckNo", ackNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("Amount",amount);
                params.put("RemittanceType",remittanceType);
                params.put("OTP", otp);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                VrtResultListener.getInstance(getApplicationContext()).request(listener, AppConstants.URL_REFUND_CONFIRM, params);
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
     * Returns true only when the trimmed OTP has at least one character; it starts false, so an
     * exception also counts as invalid, and on failure it shows the error text and focuses the
     * field.
     */
    private boolean validateOtpInput() {
        boolean isValid = false;
        try{
            if (otpInput.getText().toString().trim().length() < 1) {
                errorView.setText(getString(R.string.err_msg_rbl_otp));
                errorView.setVisibility(View.VISIBLE);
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
            // Uses the activity context for the network check and the client, and shows no
            // progress dialog, so the refresh does not block the screen.
            if(NetworkUtils.isNetworkAvailable(context)) {
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID,session.getUserId());
                params.put("SessionID",session.getSessionId());
                params.put(AppConstants.KEY_SOURCE,AppConstants.SOURCE_ANDROID);
                SessionRefreshClient.getInstance(context).sendRequest(listener, AppConstants.URL_SESSION_REFRESH,params);
            }else{
                new MessageDialog(context,3)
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
     * Send a login request with the stored credentials
     */
    private void fetchRefundLimit(){
        // The stored PIN fills both the password key and the login PIN key, and the user id and
        // PIN also go directly to requestLogin with the flag true; the reply arrives in
        // onOpcodeUpdate.
        try{
            if(NetworkUtils.isNetworkAvailable(context)) {
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.keyPassword, session.getPin());
                params.put(AppConstants.KEY_LOGIN_PIN,session.getPin());
                params.put(AppConstants.KEY_LOGIN_DEVICE,session.getDeviceId());
                params.put(AppConstants.KEY_SOURCE,AppConstants.SOURCE_ANDROID);
                LoginHandler.getInstance(context).requestLogin(listener,session.getUserId(),session.getPin(),true,AppConstants.urlLogin,params);
            }else{
                new MessageDialog(context,3)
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
     * Send the remitter code as mobile to the account limit request
     */
    private void resendOtp(){
        // Called only from the VRT0 branch of onOpcodeUpdate, not from a button; it carries no OTP
        // and shows no progress dialog, and it puts the user id under AppConstants.keyUserId.
        try{
            if(NetworkUtils.isNetworkAvailable(context)) {
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.keyUserId, session.getUserId());
                params.put("SessionID", session.getSessionId());
                params.put("Mobile",session.getMobile());
                params.put(AppConstants.KEY_SOURCE,AppConstants.SOURCE_ANDROID);
                AccountLimitClient.getInstance(context).sendRequest(listener, AppConstants.URL_ACCOUNT_LIMIT,params);
            }else{
                new MessageDialog(context,3)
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

    private void showProgress() {
        // Checks isShowing so repeated calls skip a second show; hideProgress likewise skips
        // dismissing a hidden dialog.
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
            // Runs first for every reply, even for requests that never showed the dialog; the
            // isShowing check makes that harmless.
            hideProgress();
            // RT0 clears the OTP field and sets the static AppConstants.defaultDmrIndex to 1, a
            // value that outlives this activity.
            if(opcode.equals("RT0")){
                new MessageDialog(context,2)
                        .setTitleText(context.getString(R.string.success))
                        .setContentText(message)
                        .show();
                otpInput.setText("");
                AppConstants.defaultDmrIndex = 1;
            }else if(opcode.equals("VRT0")){
                // On VRT0 the account limit and login requests are sent before the success dialog
                // is shown; their replies come back here as separate opcodes.
                resendOtp();
                fetchRefundLimit();
                new MessageDialog(context,2)
                        .setTitleText(context.getString(R.string.success))
                        .setContentText(message)
                        .show();
                otpInput.setText("");
                AppConstants.defaultDmrIndex = 1;
            }else if(opcode.equals("SUCCESS")){
                // Callbacks run in the order third, first, second, each given the session, null
                // and the fixed strings "1" and "2"; unset ones are skipped.
                if (thirdListener!=null)
                    thirdListener.onRechargeResult(session, null, "1","2");
                if (firstListener!=null)
                    firstListener.onRechargeResult(session, null, "1","2");
                if (secondListener!=null)
                    secondListener.onRechargeResult(session, null, "1","2");
            }else if(opcode.equals("QR0")){
                // QR0 rereads name and limit from the session and shows no dialog, so the message
                // is not displayed.
                senderNameView.setText(session.getSenderName());
                limitView.setText("Available Monthly Limit ₹ " + Double.valueOf(session.getMonthlyLimit()).toString());
            }else if (opcode.equals("ERROR")){
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }else{
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; back always opens RBLTabsActivity and finishes this
        // screen.
        startActivity(new Intent(context, RBLTabsActivity.class));
        ((Activity) context).finish();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.re_otp:
                    // Each press repeats the refund request with the same stored fields.
                    requestRefund(transactionRefNo,ackNo,amount,
                            beneficiaryCode,remittanceType);
                    break;
                case R.id.btn_submit:
                    // Confirmation needs a non-empty OTP; the trimmed text is sent, and nothing is
                    // sent when validation fails.
                    if(validateOtpInput()){
                        confirmRefund(transactionRefNo,ackNo,amount,
                                beneficiaryCode,remittanceType, otpInput.getText().toString().trim());
                    }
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
        // The keyboard is requested visible from the start; focusView sets the same mode again
        // after a failed validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_rblrefund);

        context = this;
        listener = this;
        // Captured once here, so later changes to the AppConstants fields are not seen by this
        // activity.
        firstListener = AppConstants.primaryList;
        secondListener = AppConstants.secondaryList;
        thirdListener = AppConstants.tertiaryList;

        session = new SessionManager2(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator);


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

        bankNameView = (TextView) findViewById(R.id.bankname);
        accountView = (TextView) findViewById(R.id.acno);
        ifscView = (TextView) findViewById(R.id.ifsc);
        typeView = (TextView) findViewById(R.id.type);
        amountView = (TextView) findViewById(R.id.amt);

        otpInput = (EditText) findViewById(R.id.input_otp);
        errorView = (TextView) findViewById(R.id.errorinputOTP);

        try{
            Bundle bundle = getIntent().getExtras();
            // Without extras every transfer field stays null and the detail views keep their
            // layout text.
            if (bundle!=null){
                transactionRefNo = (String) bundle.get(AppConstants.EXTRA_TRANSACTION_REF);
                ackNo = (String) bundle.get(AppConstants.EXTRA_ACK_NO);
                beneficiaryCode = (String) bundle.get(AppConstants.EXTRA_BENEFICIARY_CODE);
                amount = (String) bundle.get(AppConstants.EXTRA_AMOUNT);
                remittanceType = (String) bundle.get(AppConstants.EXTRA_REMITTANCE_TYPE);
                bankName = (String) bundle.get(AppConstants.EXTRA_BANK_NAME);
                accountNumber = (String) bundle.get(AppConstants.EXTRA_ACCOUNT_NUMBER);
                ifscCode = (String) bundle.get(AppConstants.EXTRA_IFSC_CODE);

                bankNameView.setText(bankName);
                accountView.setText(accountNumber);
                ifscView.setText(ifscCode);
                typeView.setText(remittanceType);
                // AMOUNT_PREFIX is joined to the raw amount string with no number formatting.
                amountView.setText(AppConstants.AMOUNT_PREFIX + amount);
            }

            if(session.getGender().equals(gender))
                genderImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_woman));

            senderNameView.setText(session.getSenderName());
            // Double.valueOf(...).toString() gives Java's double text, e.g. a limit of 5000 shows
            // as "Available Monthly Limit ₹ 5000.0".
            limitView.setText("Available Monthly Limit ₹ " + Double.valueOf(session.getMonthlyLimit()).toString());

            // The refresh is requested after the views are filled from the session, so they first
            // show the stored values.
            loadSenderInfo();
        }catch (Exception e){
            // Exceptions here are only printed, not reported to Firebase, and they skip the rest
            // of the block, including the refresh request.
            e.printStackTrace();
        }

        // Click listeners are set outside the try, so they work even if the setup above failed.
        findViewById(R.id.re_otp).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }
}
