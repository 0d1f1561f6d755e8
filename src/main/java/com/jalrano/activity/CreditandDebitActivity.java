/*
 * Screen for crediting or debiting another account's balance. The user names the account, picks a
 * payment mode and enters an amount and a note; when DMR is enabled, they also choose the main or
 * DMR wallet. onCreate wires the views and fills the payment-mode spinner, either from AppState or
 * by asking the server first. onClick runs the validators in a fixed order, then submitTransaction
 * sends the request. Every reply comes back through onOpcodeUpdate, which branches on the status
 * code. The radio and spinner listeners set transactionMode, walletType and the selected payment
 * fields, and the submit path reads them later.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.OperatorLookup;
import unnamed.PaymentModesLoader;
import unnamed.RechargeCallback;
import unnamed.SessionManager2;
import unnamed.StatusResponseListener;

/**
 * Implements OpcodeListener so the request helpers can report back into onOpcodeUpdate, and
 * OnClickListener for the submit button.
 */
public class CreditandDebitActivity extends BaseActivity implements OpcodeListener,View.OnClickListener{

    public static final String TAG = CreditandDebitActivity.class.getSimpleName();

    Context context;
    /**
     * Always this activity; it is passed to every request helper, so credit, debit, payment-mode
     * and balance replies all arrive in one onOpcodeUpdate.
     */
    private OpcodeListener responseListener;
    private SessionManager2 userSession;
    private ProgressDialog progressDialog;
    /**
     * Read from AppConstants.primaryList; it may be null, so onOpcodeUpdate checks it before
     * calling it.
     */
    RechargeCallback balanceUpdater;

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout nameLayout,amountLayout,infoLayout;
    private EditText nameInput,amountInput,infoInput;
    private RadioGroup modeRadioGroup, walletRadioGroup;
    private RadioButton debitButton;
    private Button submitButton;
    private TextView currentBalanceText,dmrBalanceText;
    private LinearLayout dmrView;
    private String prefilledUsername;
    /**
     * Overwritten in onCreate from the session's user type, so this initial value is only a
     * placeholder until then.
     */
    private String userType = "Vendor";

    /**
     * 0 means credit and 1 means debit, set by the radio listener; submitTransaction treats any
     * other value as an error.
     */
    private int transactionMode = 0;
    /**
     * Sent as the wallet parameter; it changes from "main" only when the DMR section is shown and
     * the user checks the dmr radio.
     */
    private String walletType = "main";

    private Spinner paymentModeSpinner;
    private OperatorLookup paymentModeHelper;
    /**
     * Stays null until populatePaymentModeSpinner builds a real list; the spinner listener uses
     * that null check to skip the id lookup.
     */
    private ArrayList<String> paymentModes;

    /**
     * Filled by the spinner listener; validatePaymentMode calls equals on it, so before any
     * selection event that call throws and the catch returns false.
     */
    private String selectedPaymentMode = null;
    private String selectedPaymentId = null;
    /**
     * Always placed at index 0 of the spinner, and validatePaymentMode rejects it.
     */
    private String defaultPaymentMode = "--Select PaymentMode--";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry; focusField later switches this to always visible
        // when a field fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_credit_debit);

        context = this;
        responseListener = this;
        balanceUpdater = AppConstants.primaryList;
        userSession = new SessionManager2(getApplicationContext());
        paymentModeHelper = new OperatorLookup(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        // Maps the session's type string to an AppConstants value; any unrecognised string falls
        // back to the vendor type.
        if (userSession.getUserType().equals("Vendor")) {
            userType = AppConstants.USER_TYPE_VENDOR;
        }
        else if (userSession.getUserType().equals("Dealer")){
            userType = AppConstants.USER_TYPE_DEALER;
        }
        else if (userSession.getUserType().equals("MDealer")){
            userType = AppConstants.USER_TYPE_MDEALER;
        }
        else if (userSession.getUserType().equals("SDealer")){
            userType = AppConstants.USER_TYPE_SDEALER;
        }
        else{
            userType = AppConstants.USER_TYPE_VENDOR;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.credit_debit));
        setSupportActionBar(toolbar);
        // The back arrow in the toolbar behaves like the system back button.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        nameInput = (EditText) findViewById(R.id.input_username);
        amountLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
        amountInput = (EditText) findViewById(R.id.input_amount);
        infoLayout = (TextInputLayout) findViewById(R.id.input_layout_info);
        infoInput = (EditText) findViewById(R.id.input_info);
        submitButton = (Button) findViewById(R.id.btn_credit_debit);
        currentBalanceText = (TextView) findViewById(R.id.bal_current);
        // Shows the main balance from the session; the string is parsed to a double, so the value
        // prints in Java double form, e.g. "150" becomes "150.0".
        currentBalanceText.setText("Main "+AppConstants.currencySymbolSpaced + Double.valueOf(userSession.getBalance()).toString());
        debitButton = (RadioButton) findViewById(R.id.debit);
        // With debit disabled, the debit option is hidden and the title reads credit only;
        // transactionMode then stays 0, because the debit radio can no longer be checked.
        if (userSession.getDebitEnabled().equals("false")){
            debitButton.setVisibility(View.GONE);
            toolbar.setTitle(getResources().getString(R.string.credit));
        }
        modeRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Keeps the mode flag and the button label in step, so the label always names the
                // request that will be sent.
                if (checkedId == R.id.credit) {
                    transactionMode = 0;
                    submitButton.setText(getResources().getString(R.string.hint_credit_bal));
                }
                else if (checkedId == R.id.debit) {
                    transactionMode = 1;
                    submitButton.setText(getResources().getString(R.string.hint_debit_bal));
                }
            }
        });

        dmrView = (LinearLayout) findViewById(R.id.dmr_view);
        dmrBalanceText = (TextView) findViewById(R.id.dmr_current);
        walletRadioGroup = (RadioGroup) findViewById(R.id.radiogroupdmr);
        // The DMR balance and wallet choice are shown, and the wallet listener attached, only when
        // the session flag is "true"; otherwise every request goes to the main wallet.
        if (userSession.isDmrEnabled().equals("true")) {
            dmrView.setVisibility(View.VISIBLE);
            dmrBalanceText.setVisibility(View.VISIBLE);
            dmrBalanceText.setText(AppConstants.DMR_LABEL+AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getDmrBalance()).toString());
            walletRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (checkedId == R.id.main) {
                        walletType = "main";
                    }
                    else if (checkedId == R.id.dmr) {
                        walletType = "dmr";
                    }
                }
            });
        }

        paymentModeSpinner = (Spinner) findViewById(R.id.select_paymentmode);
        // When the reload flag is set, the spinner is filled later, once the server's "MODE" reply
        // reaches onOpcodeUpdate; otherwise it is filled at once from AppState.
        if (AppConstants.reloadPaymentModes){
            loadPaymentModes();
        }
        else{
            populatePaymentModeSpinner();
        }

        // Records the chosen text and resolves its id. Example: with ["--Select PaymentMode--",
        // "Cash", "Bank"], picking index 2 sets the mode to "Bank" and asks paymentModeHelper for
        // Bank's id. With a placeholder-only adapter, paymentModes is null and the id stays null.
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedPaymentMode = paymentModeSpinner.getSelectedItem().toString();

                    if (paymentModes != null){
                        selectedPaymentId = paymentModeHelper.lookupPaymentId(context,selectedPaymentMode);
                    }

                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //prefill username if provided
        try {
            // An optional username passed by the calling screen is copied into the name field so
            // it need not be typed again.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                prefilledUsername = (String) extras.get(AppConstants.EXTRA_USERNAME);
                if (prefilledUsername != null) {
                    nameInput.setText(prefilledUsername);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the same view as submitButton, so taps reach onClick below.
        findViewById(R.id.btn_credit_debit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_credit_debit:
                    try {
                        // Submission happens only for a non-null userType other than "user". The
                        // validators then run in order and stop at the first failure, so an empty
                        // name shows only the name error and leaves later fields unchecked.
                        if (userType != null && !userType.equals("user")) {
                            if (!validateName()) {
                                return;
                            }
                            if (!validatePaymentMode()) {
                                return;
                            }
                            if (!validatePaymentId()) {
                                return;
                            }
                            if (!validateAmount()) {
                                return;
                            }
                            if (!validateInfo()) {
                                return;
                            }

                            // Sends the trimmed field values together with the id that the spinner
                            // listener resolved.
                            submitTransaction(transactionMode, nameInput.getText().toString().trim(), amountInput.getText().toString().trim(), infoInput.getText().toString().trim(), selectedPaymentId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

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
     * An empty name always fails. If the mobile-login flag is "true", the name must be longer than
     * 9 characters, e.g. "9876543210" (10) passes and "987654321" (9) fails. Under "false", any
     * non-empty name passes, and so does any name when the flag is null or another value.
     */
    private boolean validateName() {
        boolean isValid = false;
        try {
            if (nameInput.getText().toString().trim().length() < 1) {
                nameLayout.setError(getString(R.string.err_msg_name));
                focusField(nameInput);
            } else {
                if (userSession.getMobileLoginFlag() != null && userSession.getMobileLoginFlag().equals("true")) {
                    if (nameInput.getText().toString().trim().length() <= 9) {
                        nameLayout.setError(getString(R.string.err_v_msg_name));
                        focusField(nameInput);
                    } else {
                        nameLayout.setErrorEnabled(false);
                        isValid = true;
                    }
                } else if (userSession.getMobileLoginFlag() != null && userSession.getMobileLoginFlag().equals("false")) {
                    if (nameInput.getText().toString().trim().length() < 1) {
                        nameLayout.setError(getString(R.string.err_v_msg_name));
                        focusField(nameInput);
                    } else {
                        nameLayout.setErrorEnabled(false);
                        isValid = true;
                    }
                } else {
                    nameLayout.setErrorEnabled(false);
                    isValid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
        return isValid;
    }

    /**
     * Checks only that some amount text is present, with no numeric or range check. If an
     * exception is thrown, it returns true, so submission goes ahead.
     */
    private boolean validateAmount() {
        boolean isValid = false;
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amountp));
                focusField(amountInput);
            } else {
                amountLayout.setErrorEnabled(false);
                isValid = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
            isValid = true;
        }
        return isValid;
    }

    /**
     * Same shape as validateAmount: the note must be non-empty, and an exception yields true.
     */
    private boolean validateInfo() {
        boolean isValid = false;
        try {
            if (infoInput.getText().toString().trim().length() < 1) {
                infoLayout.setError(getString(R.string.err_v_msg_info));
                focusField(infoInput);
            } else {
                infoLayout.setErrorEnabled(false);
                isValid = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
            isValid = true;
        }
        return isValid;
    }

    /**
     * Asks the server for payment modes, sending the session token and source. The progress dialog
     * stays up until onOpcodeUpdate hides it. When offline, only a dialog is shown and the spinner
     * gets no adapter.
     */
    public void loadPaymentModes() {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                progressDialog.setMessage("Please wait Loading.....");
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_TOKEN, userSession.getToken());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);
                PaymentModesLoader.getInstance(getApplicationContext()).sendRequest(responseListener, AppConstants.REQUEST_PAYMENT_MODES, params);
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
     * Builds the spinner list with the placeholder at 0 followed by the AppState names in their
     * order; j is always i + 1. Example: modes Cash and Bank give ["--Select PaymentMode--",
     * "Cash", "Bank"]. A null or empty AppState list gives a placeholder-only adapter, and the
     * paymentModes field is left as it was.
     */
    private void populatePaymentModeSpinner() {
        try {

            if (AppState.paymentModes != null && AppState.paymentModes.size() > 0) {

                paymentModes = new ArrayList<String>();
                paymentModes.add(0, defaultPaymentMode);

                int i,j=1;
                for (i = 0; i < AppState.paymentModes.size(); i++) {
                    paymentModes.add(j, AppState.paymentModes.get(i).getName());
                    j++;
                }

                // Setting a new adapter puts the first item, the placeholder, back in the spinner.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, paymentModes);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                paymentModeSpinner.setAdapter(adapter);
            } else {
                // This local array shadows the paymentModes field, so the field is not assigned on
                // this path.
                String[] paymentModes = {defaultPaymentMode};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, paymentModes);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                paymentModeSpinner.setAdapter(adapter);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Rejects the placeholder with a dialog. Any exception, including a null selection, leaves the
     * result false.
     */
    private boolean validatePaymentMode(){
        boolean isValid=false;
        try {
            if (selectedPaymentMode.equals(defaultPaymentMode)) {
                new MessageDialog(context, 3)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.select_payment))
                        .show();
                isValid = false;
            } else {
                isValid = true;
            }
        }
        catch (Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return  isValid;
    }

    /**
     * A null id means the lookup never ran or found nothing for the chosen mode, so the request
     * would carry no payment id.
     */
    private boolean validatePaymentId(){
        boolean isValid=false;
        try {
            if (selectedPaymentId == null) {
                new MessageDialog(context, 3)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.select_payment_id))
                        .show();
                isValid = false;
            } else {
                isValid = true;
            }
        }
        catch (Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return  isValid;
    }

    /**
     * Builds one parameter map for both directions; only the request constant differs by mode. The
     * wallet value comes from the field, not from a parameter.
     */
    private void submitTransaction(int mode,String name, String amount, String info,String paymentId) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_TOKEN, userSession.getToken());
                params.put(AppConstants.KEY_NAME, name);
                params.put(AppConstants.keyAmount, amount);
                params.put(AppConstants.KEY_PAYMENT_ID, paymentId);
                params.put(AppConstants.KEY_INFO, info);
                params.put(AppConstants.KEY_WALLET, walletType);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);
                if (mode == 0) {
                    StatusResponseListener.getInstance(context).request(responseListener, AppConstants.REQUEST_CREDIT, params);
                }
                else if (mode == 1) {
                    StatusResponseListener.getInstance(context).request(responseListener, AppConstants.REQUEST_DEBIT, params);
                }
                else{
                    hideProgress();
                    new MessageDialog(context, 3)
                            .setTitleText(getString(R.string.oops))
                            .setContentText(getString(R.string.something))
                            .show();
                }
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
     * Refreshes balances by repeating the login request with the stored user id, pin, token and
     * device id. Its reply also arrives in onOpcodeUpdate. No progress dialog is shown for this
     * call.
     */
    private void fetchBalance() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyUserId, userSession.getUserId());
                params.put(AppConstants.KEY_PIN, userSession.getPin());
                params.put(AppConstants.keyAccount, userSession.getToken());
                params.put(AppConstants.keyDeviceId, userSession.getDeviceId());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);
                LoginHandler.getInstance(context).requestLogin(responseListener, userSession.getUserId(), userSession.getPin(), true, AppConstants.LOGIN_SERVICE, params);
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
     * The dialog is hidden first for every status. SUCCESS re-reads both balances from the
     * session, tells balanceUpdater, clears the form and rebuilds the spinner. CRDR shows the
     * server message and refetches balances. MODE fills the spinner. Any unrecognised code shows a
     * generic server error.
     */
    @Override
    public void onOpcodeUpdate(String statuscode, String message) {
        try {
            hideProgress();
            if (statuscode.equals("SUCCESS")) {
                currentBalanceText.setText(AppConstants.labelMain+AppConstants.currencySymbolSpaced + Double.valueOf(userSession.getBalance()).toString());
                // Written even when the DMR section is hidden; the label just stays invisible.
                dmrBalanceText.setText(AppConstants.DMR_LABEL+AppConstants.CURRENCY_SYMBOL + Double.valueOf(userSession.getDmrBalance()).toString());
                if (balanceUpdater != null) {
                    // The null argument and the "1" and "2" strings are passed as they stand to
                    // the callback.
                    balanceUpdater.onRechargeResult(userSession, null, "1", "2");
                }
                nameInput.setText("");
                amountInput.setText("");
                infoInput.setText("");
                populatePaymentModeSpinner();
            } else if (statuscode.equals("CRDR")) {
                // The balance request is started before the success dialog appears; its own reply
                // comes back here later as a separate status.
                fetchBalance();
                new MessageDialog(context, 2)
                        .setTitleText(getString(R.string.success))
                        .setContentText(message)
                        .show();
            }
            else if (statuscode.equals("MODE")) {
                // Clearing the flag lets later openings of this screen reuse the payment modes in
                // AppState instead of asking the server again.
                AppConstants.reloadPaymentModes = false;
                populatePaymentModeSpinner();
            }
            else if (statuscode.equals("FAILED")) {
                // Failure and error replies both show the server's own message text.
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else if (statuscode.equals("ERROR")) {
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

    /**
     * The keyboard mode switches only when the view actually accepts focus, so a field that
     * refuses focus leaves the keyboard hidden.
     */
    private void focusField(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checking the showing state first means repeated calls, such as on a second submit, do not
     * show the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so onOpcodeUpdate can call it for replies, like the
     * balance refetch, that never showed one.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
