/*
 * Handles a money transfer to one beneficiary: it shows the account details passed as intent
 * extras, checks the typed amount, confirms it in a dialog and submits the transfer. onCreate
 * binds views, copies three RechargeCallback listeners from AppConstants, shows the sender header
 * and sends a session refresh request. Both the amount watcher and the transfer button go through
 * validateAmount; the confirm button builds the reference and calls submitTransfer, whose reply
 * arrives in onRechargeResponse. A successful or pending transfer starts two follow-up requests
 * with this activity as OpcodeListener, and onOpcodeUpdate passes the session on to the stored
 * listeners. AppConstants.defaultDmrIndex carries the preferred tab back to RBLTabsActivity.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AccountLimitClient;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Invoice;
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.OpcodeListener;
import unnamed.RechargeCallback;
import unnamed.RechargeResponseListener;
import unnamed.RechargeStatusActivity;
import unnamed.SessionManager2;
import unnamed.SessionRefreshClient;
import unnamed.SharedData;
import unnamed.TransferResponseHandler;

public class RBLTransferActivity extends BaseActivity implements RechargeResponseListener, OpcodeListener, View.OnClickListener {
    public static final String TAG = RBLTransferActivity.class.getSimpleName();

    Context context;
    OpcodeListener callback;
    /**
     * callback and transferCallback both point at this activity; they select which interface each
     * client calls back on.
     */
    private RechargeResponseListener transferCallback;

    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;
    private SessionManager2 userSession;

    private String genderValue = "FEMALE";
    private TextView backButton;
    /**
     * paymentMode starts as "IMPS", matching the imps radio button, and transferRef is rebuilt on
     * each confirmed transfer. The beneficiary fields stay null when the intent has no extras.
     */
    private String beneficiaryId, beneficiaryCode, bankName, accountHolderName, accountNumber, ifscCode, paymentMode = "IMPS", transferRef = "";
    private ImageView genderImage;
    private TextView senderNameText;
    private TextView limitText;

    private TextView bankNameText;
    private TextView accountNameText;
    private TextView accountNumberText;
    private TextView ifscText;
    /**
     * Copied once from AppConstants in onCreate; any of them may be null, which is why
     * onOpcodeUpdate checks each one before calling it.
     */
    private RechargeCallback primaryListener;
    private RechargeCallback secondaryListener;
    private RechargeCallback tertiaryListener;

    private EditText amountInput;
    private TextView amountErrorText;
    private RadioGroup paymentTypeGroup;

    // Enable vector resource support before any view is inflated
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void focusWithKeyboard(View view) {
        // The keyboard mode only switches when the view actually takes focus; requestFocus returns
        // false when it cannot.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitTransfer(String amount, String transferRef, String paymentType) {
        try {
            // Check for network connectivity
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The amount, reference and payment type are sent with the user id, mobile number
                // and a fixed service code; the non-cancelable dialog stays up until
                // onRechargeResponse hides it.
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();

                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                parameters.put(AppConstants.keyMn, userSession.getMobile());
                parameters.put(AppConstants.KEY_SERVICE_CODE, "89");
                parameters.put(AppConstants.KEY_AMOUNT, amount);
                parameters.put(AppConstants.KEY_TRANSFER_REF, transferRef);
                parameters.put(AppConstants.KEY_PAYMENT_TYPE, paymentType);
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                TransferResponseHandler.getInstance(context).sendRequest(transferCallback, AppConstants.TRANSFER_URL, parameters);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    private boolean validateAmount() {
        try {

            // Empty input is parsed as "0" so parseInt does not throw on it. All four numbers are
            // parsed before any check, so a value Integer.parseInt rejects (letters, a decimal
            // point) jumps to the catch, and the method returns false with the error text
            // unchanged.
            int transferAmount = Integer.parseInt((amountInput.getText().toString().trim().length() > 0) ? amountInput.getText().toString().trim() : "0");
            int monthlyLimit = Integer.parseInt(userSession.getMonthlyLimit());
            int minAmount = Integer.parseInt(SharedData.tertiaryState.getMinAmount());
            int maxAmount = Integer.parseInt(SharedData.tertiaryState.getMaxAmount());


            // The checks run in order and the first failure wins. Example with min 100, max 25000
            // and a monthly limit of 10000: 50 shows the minimum message, 30000 shows the maximum
            // message even though it also exceeds the limit, 15000 shows the limit, and 5000 hides
            // the error and returns true.
            if (amountInput.getText().toString().trim().length() < 1) {
                amountErrorText.setText(getString(R.string.err_msg_rbl_amt));
                amountErrorText.setVisibility(View.VISIBLE);
                focusWithKeyboard(amountInput);
            } else if (transferAmount < minAmount) {
                amountErrorText.setText(SharedData.tertiaryState.getMinAmountMessage());
                amountErrorText.setVisibility(View.VISIBLE);
                focusWithKeyboard(amountInput);
            } else if (transferAmount > maxAmount) {
                amountErrorText.setText(SharedData.tertiaryState.getMaxAmountMessage());
                amountErrorText.setVisibility(View.VISIBLE);
                focusWithKeyboard(amountInput);
            } else if (transferAmount > monthlyLimit) {
                // Here the limit is shown as stored, without the ".0" the header gets from Double.
                amountErrorText.setText("Available Monthly Limit ₹ " + userSession.getMonthlyLimit());
                amountErrorText.setVisibility(View.VISIBLE);
                focusWithKeyboard(amountInput);
            } else {
                amountErrorText.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
        // Reached by every failed check and by any exception.
        return false;
    }

    private void fetchBalance() {
        // Sends the user id, session id and source to SESSION_REFRESH_URL through
        // SessionRefreshClient, with this activity as OpcodeListener and no progress dialog.
        try {
            // Check for network connectivity
            if (NetworkUtils.isNetworkAvailable(context)) {

                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                parameters.put("SessionID", userSession.getSessionId());
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                SessionRefreshClient.getInstance(context).sendRequest(callback, AppConstants.SESSION_REFRESH_URL, parameters);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
            ex.printStackTrace();
        }
    }


    /**
     * Calls LoginHandler.requestLogin with the stored user id and PIN, passed both as arguments
     * and in the parameter map together with device id and model, using this activity as
     * OpcodeListener.
     */
    private void fetchTransferDetails() {
        try {
            // Check for network connectivity
            if (NetworkUtils.isNetworkAvailable(context)) {

                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                parameters.put(AppConstants.KEY_PIN, userSession.getPin());
                parameters.put(AppConstants.KEY_DEVICE_ID, userSession.getDeviceId());
                parameters.put(AppConstants.KEY_DEVICE_MODEL, userSession.getDeviceModel());
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                LoginHandler.getInstance(context).requestLogin(callback, userSession.getUserId(), userSession.getPin(), true, AppConstants.urlLogin, parameters);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }


    /**
     * Sends the session id and mobile number to REMITTER_STATUS_URL through AccountLimitClient;
     * the user id goes under AppConstants.keyUserId, a different constant from the KEY_USER_ID
     * used by the other requests.
     */
    private void fetchRemitterStatus() {
        try {
            // Check for network connectivity
            if (NetworkUtils.isNetworkAvailable(
                    context)) {

                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.keyUserId, userSession.getUserId());
                parameters.put("SessionID", userSession.getSessionId());
                parameters.put("Mobile", userSession.getMobile());
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                AccountLimitClient.getInstance(context)
                        .sendRequest(callback, AppConstants.REMITTER_STATUS_URL, parameters);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }


    private void showProgress() {
        // Guarded so that repeated show or hide calls neither stack dialogs nor dismiss one that
        // is not showing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onOpcodeUpdate(String opcode, String message) {
        try {
            // Every opcode hides the dialog first.
            hideProgress();

            if (opcode.equals("SUCCESS")) {

                // "SUCCESS" and every opcode other than "QR0" notify the same three listeners with
                // this session, a null invoice and the fixed strings "1" and "2", in the order
                // tertiary, primary, secondary; RBLTabsActivity, registered as tertiaryList, uses
                // the session to repaint its header.
                if (tertiaryListener != null) {
                    tertiaryListener.onRechargeResult(userSession, null, "1", "2");
                }
                if (primaryListener != null) {
                    primaryListener.onRechargeResult(userSession, null, "1", "2");
                }
                if (secondaryListener != null) {
                    secondaryListener.onRechargeResult(userSession, null, "1", "2");
                }
            } else if (opcode.equals("QR0")) {

                // "QR0" only repaints this screen's header from the session; the limit goes
                // through Double, so "5000" appears as 5000.0.
                senderNameText.setText(userSession.getSenderName());
                limitText.setText("Available Monthly Limit ₹ " + (Double.valueOf(userSession.getMonthlyLimit())).toString());

            } else {

                if (tertiaryListener != null) {
                    tertiaryListener.onRechargeResult(userSession, null, "1", "2");
                }
                if (primaryListener != null) {
                    primaryListener.onRechargeResult(userSession, null, "1", "2");
                }
                if (secondaryListener != null) {
                    secondaryListener.onRechargeResult(userSession, null, "1", "2");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    /**
     * Callback with the result type, message and the invoice returned if any.
     *
     * @param type      String
     * @param message   String
     * @param invoice   Invoice to display
     */
    @Override
    public void onRechargeResponse(String type, String message, Invoice invoice) {
        try {
            hideProgress();

            // A "TRANSFER" reply without an invoice falls through to the last else and shows the
            // message dialog.
            if (type.equals("TRANSFER") && invoice != null) {
                // The outcome is read from the invoice's customer name field, and the text shown
                // comes from its customer phone field; a null customer name throws and is caught
                // below.
                if (invoice.getCustomerName().equals("SUCCESS")) {

                    // SUCCESS and PENDING both start the remitter status and login requests, set
                    // defaultDmrIndex to 1 so a later RBLTabsActivity prefers the Transactions
                    // tab, and clear the amount; they differ only in the dialog title.
                    fetchRemitterStatus();
                    fetchTransferDetails();
                    AppConstants.defaultDmrIndex = 1;

                    new MessageDialog(context, 2)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(context, invoice.getStatus()))
                            .setContentText(invoice.getCustomerPhone())
                            .show();

                    amountInput.setText("");

                } else if (invoice.getCustomerName().equals("PENDING")) {

                    fetchRemitterStatus();
                    fetchTransferDetails();
                    AppConstants.defaultDmrIndex = 1;

                    new MessageDialog(context, 2)
                            .setTitleText(getString(R.string.Accepted))
                            .setContentText(invoice.getCustomerPhone())
                            .show();

                    amountInput.setText("");

                } else if (invoice.getCustomerName().equals("FAILED")) {


                    // FAILED and any other status keep the typed amount in the field and show the
                    // status message from RechargeStatusActivity.
                    new MessageDialog(context, 1)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(context, invoice.getStatus()))
                            .setContentText(invoice.getCustomerPhone())
                            .show();

                } else {
                    new MessageDialog(context, 1)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(context, invoice.getStatus()))
                            .setContentText(invoice.getCustomerPhone())
                            .show();
                }
            } else if (type.equals("ERROR")) {   // If an error occurred

                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();

            } else {

                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super: it starts a new RBLTabsActivity and finishes this one, exactly as
        // the header back button does. The new screen reads defaultDmrIndex in its onCreate.
        startActivity(new Intent(context, RBLTabsActivity.class));
        ((Activity) context).finish();
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_transfer:

                    try {
                        // validateAmount runs first, so its error text appears even when the
                        // beneficiary code or id from the extras is missing; without those the
                        // button does nothing, even with a valid amount.
                        if (validateAmount() && beneficiaryCode != null && beneficiaryId != null) {
                            new MessageDialog(context, 0)
                                    .setTitleText(accountNumber)
                                    .setContentText(accountHolderName + " ( " + accountNumber + " ) " + AppConstants.lineBreakHtml
                                            + " Amount " + AppConstants.CURRENCY_SYMBOL + amountInput.getText().toString().trim())
                                    .setCancelText(context.getString(R.string.cancel))
                                    .setConfirmText(context.getString(R.string.confirm))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new MessageDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(MessageDialog dialog) {
                                            dialog.dismiss();
                                            // Cancel clears the amount, so it has to be typed
                                            // again.
                                            amountInput.setText("");
                                        }
                                    })
                                    .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                                        @Override
                                        public void onClick(MessageDialog dialog) {
                                            dialog.dismiss();

                                            // Example: code "B12" and id "7" give the reference
                                            // "B12_7". The amount is read from the field again at
                                            // confirm time.
                                            transferRef = beneficiaryCode + "_" + beneficiaryId;
                                            submitTransfer(amountInput.getText().toString().trim(), transferRef, paymentMode);

                                            // The keyboard is hidden after submitting because
                                            // onCreate set it to stay visible.
                                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                                    Context.INPUT_METHOD_SERVICE);
                                            View view = amountInput;

                                            if (view != null) {
                                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                            }
                                        }
                                    })
                                    .show();
                        }

                    } catch (
                            Exception ex
                            )

                    {
                        // This inner catch only prints the exception, so errors here never reach
                        // the outer catch that reports to Firebase.
                        ex.printStackTrace();
                    }

                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(ex);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike RBLTabsActivity, this screen asks for the keyboard to be visible on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_rbltransfer);

        context = this;
        callback = this;
        transferCallback = this;
        // The listeners are read only here; a listener stored in AppConstants after this point is
        // not seen by this instance.
        primaryListener = AppConstants.primaryList;
        secondaryListener = AppConstants.secondaryList;
        tertiaryListener = AppConstants.tertiaryList;

        userSession = new SessionManager2(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(context, RBLTabsActivity.class));
                ((Activity) context).finish();
            }
        });

        senderNameText = (TextView) findViewById(R.id.sendername);
        limitText = (TextView) findViewById(R.id.limit);
        genderImage = (ImageView) findViewById(R.id.gender);


        amountInput = (EditText) findViewById(R.id.input_amt);
        amountErrorText = (TextView) findViewById(R.id.errorinputAmt);

        bankNameText = (TextView) findViewById(R.id.bankname);
        accountNameText = (TextView) findViewById(R.id.acname);
        accountNumberText = (TextView) findViewById(R.id.acno);
        ifscText = (TextView) findViewById(R.id.ifsc);

        // Any exception in this block, such as a null gender or a limit Double cannot parse, is
        // only printed, and fetchBalance is then skipped.
        try {
            Bundle extras = getIntent().getExtras();
            // Values are read with get and cast to String; a missing key leaves its field null and
            // the matching TextView empty.
            if (extras != null) {
                beneficiaryCode = (String) extras.get(AppConstants.EXTRA_BENEFICIARY_CODE);
                beneficiaryId = (String) extras.get(AppConstants.EXTRA_BENEFICIARY_ID);
                bankName = (String) extras.get(AppConstants.EXTRA_BANK_NAME);
                accountHolderName = (String) extras.get(AppConstants.EXTRA_ACCOUNT_HOLDER);
                accountNumber = (String) extras.get(AppConstants.EXTRA_ACCOUNT_NUMBER);
                ifscCode = (String) extras.get(AppConstants.EXTRA_IFSC);

                bankNameText.setText(bankName);
                accountNameText.setText(accountHolderName);
                accountNumberText.setText(accountNumber);
                ifscText.setText(ifscCode);
            }

            // Check gender

            if (userSession.getGender().equals(genderValue)) {
                genderImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_woman));
            }
            senderNameText.setText(userSession.getSenderName());
            limitText.setText("Available Monthly Limit ₹ " + (Double.valueOf(userSession.getMonthlyLimit())).toString());
            
            fetchBalance();

        } catch (Exception e) {
            e.printStackTrace();
        }

        paymentTypeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Only the imps and neft ids change paymentMode; any other checked id leaves it as it was.
        paymentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                if (checkedId == R.id.imps) {
                    paymentMode = "IMPS";
                } else if (checkedId == R.id.neft) {
                    paymentMode = "NEFT";
                }
            }
        });

        // Validation runs as the user types, so errors show before the transfer button is pressed.
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }

    /**
     * TextWatcher tied to one view; only the amount field's id is handled, and it reads
     * amountInput rather than the text passed in.
     */
    class AmountTextWatcher implements TextWatcher {
        private View inputView;

        private AmountTextWatcher(View view) {
            this.inputView = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (inputView.getId()) {
                case R.id.input_amt:
                    try {
                        if (!amountInput.getText().toString().trim().isEmpty()) {
                            // A lone "0" is cleared, which fires onTextChanged again with empty
                            // text and hides the error; "05" is not cleared and parses as 5.
                            if (amountInput.getText().toString().trim().equals("0")) {
                                amountInput.setText("");
                            } else {
                                validateAmount();
                            }
                        } else {
                            // Empty input hides the error without calling validateAmount.
                            amountErrorText.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FirebaseCrash.log(TAG);
                        FirebaseCrash.report(ex);
                    }
                    break;
            }
        }

        public void afterTextChanged(Editable editable) {

        }
    }
}
