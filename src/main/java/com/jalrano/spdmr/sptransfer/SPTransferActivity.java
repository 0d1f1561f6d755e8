/*
 * Shows the payee's bank details passed in by the launching intent, takes an amount and an IMPS or
 * NEFT mode, and after a confirm dialog posts a remittance request through TransactionRequest with
 * this activity as the listener. The reply arrives in onOpcodeUpdate. That method hides the
 * progress dialog, then either notifies the two RechargeCallback objects taken from AppConstants,
 * or sends a fresh login request and shows the server message. The click handler, the request
 * builder and the reply handler share paymentMode, the payee fields and the session. onCreate must
 * therefore have filled them before the transfer button is pressed.
 */
package com.jalrano.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.OpcodeListener;
import unnamed.RechargeCallback;
import unnamed.SessionManager2;
import unnamed.TransactionRequest;

/**
 * Implements OpcodeListener so that both the transfer request and the later login request report
 * back to onOpcodeUpdate.
 */
public class SPTransferActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    public static final String TAG = SPTransferActivity.class.getSimpleName();
    private TextView nameText,accountNameText,accountNumberText,ifscText;
    private CoordinatorLayout rootLayout;
    private SessionManager2 session;
    private ProgressDialog progressDialog;
    private RadioGroup modeGroup;
    Context context;
    /**
     * Stays IMPS until the radio group reports a change. submitTransfer reads it only at send
     * time, so a change after a request has gone out does not affect that request.
     */
    private String paymentMode="IMPS";
    private EditText amountInput;
    private TextInputLayout amountLayout;
    /**
     * Filled from the intent extras in onCreate. They stay null when the intent has no extras, and
     * a null payeeId makes the transfer button do nothing.
     */
    private String payeeId,ifscCode,payeeName,accountNumber;
    /**
     * Always this activity. It is handed to the network helpers so their replies reach
     * onOpcodeUpdate.
     */
    OpcodeListener resultListener;
    /**
     * Read once from AppConstants in onCreate, so a value stored there later is not seen by this
     * activity. Either callback may be null, and every use checks for that.
     */
    RechargeCallback primaryCallback;
    RechargeCallback secondaryCallback;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard open on entry, since the amount field is the only input on the
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_transfer);
        context = this;
        resultListener = this;
        primaryCallback = AppConstants.primaryList;
        secondaryCallback = AppConstants.secondaryList;
        session=new SessionManager2(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while a request is in flight. Only
        // hideProgress, called from onOpcodeUpdate, closes it.
        progressDialog.setCancelable(false);
        rootLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        amountLayout = (TextInputLayout)findViewById(R.id.input_layout_amount);
        amountInput = (EditText)findViewById(R.id.input_amt);
        nameText = (TextView)findViewById(R.id.name);
        accountNameText = (TextView)findViewById(R.id.acname);
        accountNumberText = (TextView)findViewById(R.id.acno);
        ifscText = (TextView)findViewById(R.id.ifsc);
        // Each extra is cast to String. A non-String value throws ClassCastException, which is
        // caught here and leaves the remaining fields and labels unset.
        try {
            Bundle b = getIntent().getExtras();
            if (b!=null){
                payeeId = (String)b.get(AppConstants.EXTRA_PAYEE_ID);
                payeeName = (String)b.get(AppConstants.EXTRA_PAYEE_NAME);
                accountNumber = (String)b.get(AppConstants.EXTRA_ACCOUNT_NUMBER);
                ifscCode = (String)b.get(AppConstants.EXTRA_IFSC);
                // A missing extra is shown as the word "null", because Java string concatenation
                // turns a null reference into that text.
                nameText.setText("Paying to \n"+payeeName);
                accountNameText.setText("A/C Name : " +payeeName);
                accountNumberText.setText("A/C Number : " +accountNumber);
                ifscText.setText("IFSC Code : " +ifscCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        modeGroup = (RadioGroup)findViewById(R.id.radiogroup);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id, including -1 when the selection is cleared, leaves the
                // previous mode in place.
                if (checkedId == R.id.imps){
                    paymentMode="IMPS";
                }else if (checkedId == R.id.neft){
                    paymentMode="NEFT";
                }
            }
        });
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }
    /**
     * Forces the keyboard only when the view actually took focus, because requestFocus returns
     * false for views that cannot be focused.
     */
    private void focusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * The caller passes the session mobile number as the customer number and the trimmed amount
     * text. The amount is sent exactly as typed, with no numeric parsing.
     */
    private void submitTransfer(String custNumber,String payId,String amt,String ifsc) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                // The dialog opened here is closed only when a reply reaches onOpcodeUpdate.
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID,session.getUserId());
                // time-based reference for this request
                params.put(AppConstants.KEY_REQUEST_ID, "d"+System.currentTimeMillis());
                params.put(AppConstants.KEY_CUSTOMER_NUMBER,custNumber);
                params.put(AppConstants.KEY_PAYEE_ID,payId);
                params.put(AppConstants.keyAmountFull,amt);
                params.put(AppConstants.KEY_IFSC,ifsc);
                params.put(AppConstants.KEY_TRANSFER_MODE,paymentMode);
                params.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);
                // The reply is delivered to resultListener, which is this activity's
                // onOpcodeUpdate.
                TransactionRequest.getInstance(context).send(resultListener, AppConstants.urlDmrRemit, params);
            } else {
                // When offline, no progress dialog is opened and nothing is sent. This uses the
                // same dialog type 3 as the error replies.
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            // Failures are logged to Firebase crash reporting under the class name, and the stack
            // trace is printed.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_transfer:
                    try {
                        // Order of checks: the amount must be non-blank, then a payee must be
                        // known, then the user must confirm before anything is sent.
                        if (validateAmount()) {
                            // Without a payee id, a valid amount is ignored without any message:
                            // no dialog appears and no request is sent.
                            if (payeeId!=null){
                                new MessageDialog(context, 0)
                                        .setTitleText(accountNumber)
                                        .setContentText(payeeName+"( "+accountNumber+" ) <br/>"+"  Amount "+amountInput.getText().toString().trim())
                                        .setCancelText(context.getString(R.string.cancel))
                                        .setConfirmText(context.getString(R.string.confirm))
                                        .showCancelButton(true)
                                        .setCancelClickListener(new MessageDialog.DialogButtonListener() {
                                            @Override
                                            public void onClick(MessageDialog dialog) {
                                                dialog.dismiss();
                                                // Cancelling also clears the amount, so the next
                                                // attempt starts from an empty field.
                                                amountInput.setText("");
                                            }
                                        })
                                        .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                                            @Override
                                            public void onClick(MessageDialog dialog) {
                                                dialog.dismiss();
                                                // Reads the amount before the next line clears the
                                                // field. Swapping these two lines would send an
                                                // empty amount.
                                                submitTransfer(session.getMobile(),payeeId,amountInput.getText().toString().trim(),ifscCode);
                                                amountInput.setText("");
                                            }
                                        })
                                        .show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only checks that the trimmed text is non-empty. For example, "  " trims to length 0, so the
     * error is shown and the field is focused, while any non-blank text such as "0" passes and is
     * sent as is.
     */
    private boolean validateAmount() {
        boolean result = false;
        if (amountInput.getText().toString().trim().length()<1) {
            amountLayout.setError(getString(R.string.err_amt));
            focusWithKeyboard(amountInput);
        } else {
            // Switches off the error line left by an earlier failed check.
            amountLayout.setErrorEnabled(false);
            result = true;
        }
        return result;
    }
    /**
     * Sends the stored user id, pin, session key and FCM token to the login endpoint with
     * resultListener, so this reply also re-enters onOpcodeUpdate. It is issued after a transfer
     * reports TRANS or PENDING.
     */
    private void requestAccountDetails() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyUserId, session.getUserId());
                params.put(AppConstants.keyPassword, session.getPin());
                params.put(AppConstants.KEY_SESSION, session.getSessionKey());
                params.put(AppConstants.keyRegId, session.getFcmToken());
                params.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);
                LoginHandler.getInstance(context).requestLogin(resultListener,session.getUserId(),session.getPin(), true, AppConstants.urlLogin, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    private void showProgress() {
        // Guarded so that a second call while the dialog is already open does not show it again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    private void hideProgress() {
        // Does nothing when no dialog is showing, so every reply can call it unconditionally.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onOpcodeUpdate(String opCode, String message) {
        try {
            // Hidden first, so every outcome, including an exception later in this method, removes
            // the spinner.
            hideProgress();
            // A null opCode throws here and lands in the catch. An opcode other than the four
            // named values falls through to the last branch, which behaves like ERROR.
            if (opCode.equals("SUCCESS")) {
                if (primaryCallback!=null){
                    // Every branch that notifies the callbacks passes the same fixed arguments.
                    // The TRANS and PENDING branches do not notify them.
                    primaryCallback.onRechargeResult(session,null,"1","2");
                }
                if (secondaryCallback!=null){
                    secondaryCallback.onRechargeResult(session,null,"1","2");
                }
            }else  if (opCode.equals("TRANS")) {
                // Sends another login request, whose reply comes back into this method. The dialog
                // below is shown without waiting for that reply.
                requestAccountDetails();
                new MessageDialog(context, 2)
                        .setTitleText(context.getResources().getString(R.string.success))
                        .setContentText(message)
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }else  if (opCode.equals("PENDING")) {
                requestAccountDetails();
                new MessageDialog(context, 2)
                        .setTitleText(context.getResources().getString(R.string.pending))
                        .setContentText(message)
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }else if (opCode.equals("ERROR")) {
                // Shows the server message and then notifies both callbacks, the same way a
                // SUCCESS reply does.
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();
                if (primaryCallback!=null){
                    primaryCallback.onRechargeResult(session,null,"1","2");

                }
                if (secondaryCallback!=null){
                    secondaryCallback.onRechargeResult(session,null,"1","2");
                }
            }else {
                new MessageDialog(context, 3)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();
                if (primaryCallback!=null){
                    primaryCallback.onRechargeResult(session,null,"1","2");
                }
                if (secondaryCallback!=null){
                    secondaryCallback.onRechargeResult(session,null,"1","2");
                }
            }
        }catch (Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
