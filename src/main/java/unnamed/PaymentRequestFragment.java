/*
 * Runs a payment-request form: the user picks a payment mode and a bank from two spinners, types
 * an amount and an info text, and submits. onAttach and onCreate set up the activity, session,
 * lookup helper and progress dialog, which onCreateView needs, so they must run first.
 * onCreateView binds the views and fills each spinner either from the cached AppState lists or by
 * a network load, chosen by the AppConstants reload flags. Every request passes this fragment as
 * listener, so each reply comes back through onOpcodeUpdate, which hides the progress dialog and
 * refreshes a spinner, reports success or shows an error.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OpcodeListener so that the payment, payment-mode and bank loaders can all report back
 * to this one object through responseListener.
 */
public class PaymentRequestFragment extends BaseFragment implements OpcodeListener, View.OnClickListener {
    public static final String  TAG               = PaymentRequestFragment.class.getSimpleName();
    private             View    rootView;
    private             Spinner paymentModeSpinner;

    private Spinner        bankSpinner;
    private EditText       amountInput, infoInput;
    private TextInputLayout amountLayout, infoLayout;
    private Button submitButton;

    private RadioGroup modeRadioGroup;
    private LinearLayout dmrLayout;

    private ProgressDialog progressDialog;
    private OpcodeListener responseListener;

    private CoordinatorLayout coordinatorLayout;

    private SessionManager2 sessionManager;

    private OperatorLookup paymentDataHelper;

    private ArrayList<String> paymentModeList;
    private ArrayList<String> bankList;

    /**
     * Stays null until the payment-mode spinner first fires; validatePaymentMode then throws on
     * equals, catches it and returns false without showing a dialog.
     */
    private String selectedPaymentMode = null;
    private String selectedBank         = null;
    private String selectedPaymentId = null;
    /**
     * An empty string means no bank was chosen; submitPayment sends it unchanged, because the
     * submit path checks only mode, payment id, amount and info.
     */
    private String selectedBankId = "";

    /**
     * Both hints are put at index 0 of their spinner lists, and the selection handlers and
     * validatePaymentMode compare against them to tell "nothing chosen" from a real entry.
     */
    private String paymentModeHint = "--Select PaymentMode--";
    private String bankHint = "--Select Bank--";
    Activity activity = null;
    /**
     * Sent as keyRequestMode; it stays "main" unless DMR is enabled and the user picks the dmr
     * radio button.
     */
    private String requestMode = "main";

    /**
     * Returns true only when the selected mode is a real entry; on the hint it shows an error
     * dialog, and on any exception it returns false.
     */
    private boolean validatePaymentMode() {
        boolean isValid = false;
        try {
            if (selectedPaymentMode.equals(paymentModeHint)) {
                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitleText(activity.getResources().getString(R.string.oops))
                        .setContentText(activity.getResources().getString(R.string.select_payment))
                        .show();
            } else {
                isValid = true;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * The transDate argument carries the info text from onClick and is stored under keyInfo. The
     * progress dialog is shown before sending and is closed only in onOpcodeUpdate; when offline,
     * a dialog is shown, no request is made and no progress appears.
     */
    private void submitPayment(String bankId ,String amount, String transDate, String paymentId) {
        try {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                progressDialog.setMessage(AppConstants.loadingMessage);
                showProgress();



                Map<String, String> param = new HashMap<>();
                param.put(AppConstants.keyUserId, sessionManager.getUserId());
                param.put(AppConstants.keyAmount, amount);
                param.put(AppConstants.keyPaymentId, paymentId);
                param.put(AppConstants.keyBankId, bankId);
                param.put(AppConstants.keyRequestMode,requestMode);
                param.put(AppConstants.keyInfo,transDate);
                param.put(AppConstants.keyType, AppConstants.typeValue);
                PaymentStatusLoader.getInstance(activity).sendRequest(responseListener, AppConstants.requestPayment, param);
            } else {
                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fails only when no payment id has been looked up yet, that is when no mode selection has
     * reached the lookup.
     */
    private boolean validatePaymentId() {
        boolean isValid = false;
        try {
            if(selectedPaymentId == null) {
                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitleText(activity.getResources().getString(R.string.oops))
                        .setContentText(activity.getResources().getString(R.string.select_payment_id))
                        .show();
            } else {
                isValid = true;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Checks only that the trimmed text is non-empty, not that it is a number; an exception counts
     * as valid here, unlike in the mode and id checks.
     */
    private boolean validateAmount() {
        boolean isValid = false;
        try {
            // For example "  " trims to "" with length 0, so the layout shows the error and the
            // field takes focus.
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amountp));
                requestFocusView(amountInput);
            } else {
                amountLayout.setErrorEnabled(false);
                isValid = true;
            }
        }catch(Exception e) {
            e.printStackTrace();
            isValid = true;
        }
        return isValid;
    }
    /**
     * Same rule as validateAmount for the info field: blank after trim fails, and an exception
     * counts as valid.
     */
    private boolean validateInfo() {
        boolean isValid = false;
        try {
            if (infoInput.getText().toString().trim().length() < 1) {
                infoLayout.setError(getString(R.string.err_v_msg_info));
                requestFocusView(infoInput);
            } else {
                infoLayout.setErrorEnabled(false);
                isValid = true;
            }
        }catch(Exception e) {
            e.printStackTrace();
            isValid = true;
        }
        return isValid;
    }

    /**
     * Called from onCreateView when AppConstants.reloadBanks is set; the reply arrives in
     * onOpcodeUpdate, whose BANK branch clears the flag and rebuilds the spinner from
     * AppState.banks.
     */
    private void loadBanks() {
        try {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                progressDialog.setMessage(AppConstants.loadingMessage);
                showProgress();

                Map<String, String> param = new HashMap<>();
                param.put(AppConstants.keyUserId, sessionManager.getUserId());
                param.put(AppConstants.keyType, AppConstants.typeValue);
                BankListRequest.getInstance(activity).request(responseListener, AppConstants.requestBankList, param);
            } else {
                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreateView may start both loads in a row; the isShowing check keeps a single dialog, and
     * the first reply's hideProgress closes it even while the other request is still open.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Guarded so that a reply arriving when nothing is showing does not try to dismiss the dialog.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Builds the list as hint plus names in AppState order, e.g. modes [A, B] give [hint, A, B];
     * index is always loop + 1, so each add appends. With a null or empty AppState list the
     * spinner keeps whatever adapter it had.
     */
    private void populatePaymentModes() {
        try {
            if (activity!=null && (AppState.paymentModes != null) && (AppState.paymentModes.size() > 0)) {
                paymentModeList = new ArrayList<>();
                paymentModeList.add(0, paymentModeHint);
                int index = 1;
                for (int loop = 0; loop < AppState.paymentModes.size(); loop++) {
                    paymentModeList.add(index, AppState.paymentModes.get(loop).getName());
                    index++;
                }
                ArrayAdapter dataAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_single_choice, paymentModeList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                paymentModeSpinner.setAdapter(dataAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Same construction as populatePaymentModes, over AppState.banks and with bankHint at index 0.
     */
    private void populateBanks() {
        try {
            if (activity!=null && (AppState.banks != null) && (AppState.banks.size() > 0)) {
                bankList = new ArrayList<>();
                bankList.add(0, bankHint);
                int index = 1;
                for (int loop = 0; loop < AppState.banks.size(); loop++) {
                    bankList.add(index, AppState.banks.get(loop).getName());
                    index++;
                }
                ArrayAdapter dataAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_single_choice, bankList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                bankSpinner.setAdapter(dataAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Forces the soft keyboard visible only when the field actually took focus.
     */
    private void requestFocusView(View view) {
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * activity was set in onAttach and again in onCreate, so the window call below has a target.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_payment_request, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        amountLayout = (TextInputLayout)rootView.findViewById(R.id.input_layout_amount);
        amountInput = (EditText)rootView.findViewById(R.id.input_amount);
        infoLayout = (TextInputLayout)rootView.findViewById(R.id.input_layout_info);
        infoInput = (EditText)rootView.findViewById(R.id.input_info);
        submitButton = (Button) rootView.findViewById(R.id.btn_payment_request);
        paymentModeSpinner = (Spinner) rootView.findViewById(R.id.select_paymentmode);
        bankSpinner = (Spinner) rootView.findViewById(R.id.select_bank);

        // A set reload flag fetches fresh data, and the reply handler clears it; otherwise the
        // cached AppState list is used directly.
        if(AppConstants.reloadPaymentModes) {
            loadPaymentModes();
        } else {
            populatePaymentModes();
        }
        if(AppConstants.reloadBanks) {
            loadBanks();
        } else {
            populateBanks();
        }

        dmrLayout = (LinearLayout) rootView.findViewById(R.id.dmr_view);
        modeRadioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroupdmr);
        // The session value is compared as the string "true"; when it differs the radio listener
        // is never attached and requestMode stays "main".
        if(sessionManager.isDmrEnabled().equals("true")){
            dmrLayout.setVisibility(View.VISIBLE);

            modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(checkedId == R.id.main){
                        requestMode="main";

                    }else if(checkedId == R.id.dmr){
                        requestMode="dmr";
                    }
                }
            });
        }
        paymentModeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The id is looked up by the shown name, so it depends on the names in the
                    // adapter matching the ones the lookup helper knows; the null check skips the
                    // lookup before any list has been built.
                    selectedPaymentMode = paymentModeSpinner.getSelectedItem().toString();
                    if(paymentModeList!=null) {
                        selectedPaymentId = paymentDataHelper.lookupPaymentId(activity, selectedPaymentMode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        bankSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedBank = bankSpinner.getSelectedItem().toString();
                    // Choosing the hint, or firing before the list exists, resets the bank id to
                    // empty rather than keeping the previous bank.
                    if(bankList != null  &&!selectedBank.equals(bankHint)) {
                        selectedBankId = paymentDataHelper.lookupBankId(activity, selectedBank);
                    } else {
                        selectedBankId = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        // This is the same view as submitButton; the click is routed to onClick, which tells
        // buttons apart by id.
        rootView.findViewById(R.id.btn_payment_request).setOnClickListener(this);
        return rootView;

    }
    /**
     * Keeps the host as an Activity for dialogs, window calls and the helpers' context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;

        }
    }
    /**
     * responseListener is set to this fragment before any request can be made; the dialog is made
     * non-cancelable so the user cannot dismiss it while a request is running, leaving
     * onOpcodeUpdate to close it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        responseListener = this;
        activity = this.getActivity();
        sessionManager = new SessionManager2(getActivity());
        paymentDataHelper = new OperatorLookup(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    /**
     * Each branch first hides the progress dialog. PAY notifies AppConstants.sessionData with
     * three nulls and shows the server text as success; MODE and BANK clear their reload flags and
     * rebuild the spinners; FAILED and ERROR show the server text as an error; ELSE shows nothing;
     * any other opcode shows the generic server message.
     */
    @Override
    public void onOpcodeUpdate(String opcode, String response) {
        try {
            hideProgress();

            if (opcode.equals("PAY")) {
                if(AppConstants.sessionData!=null) {
                    AppConstants.sessionData.onResult(null,null,null);
                }
                MessageDialog messageDialog = new MessageDialog(activity, 2);
                messageDialog.setTitleText(getString(R.string.success))
                     .setContentText(response)
                     .show();

            } else if (opcode.equals("MODE")) {
                AppConstants.reloadPaymentModes = false;
                populatePaymentModes();
            } else if (opcode.equals("BANK")) {

               AppConstants.reloadBanks = false;
               populateBanks();
            } else if (opcode.equals("FAILED")) {
                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitleText(getString(R.string.oops))
                    .setContentText(response)
                    .show();

            } else if (opcode.equals("ELSE")) {
                // nothing is shown for this opcode
            } else if (opcode.equals("ERROR")) {

                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitleText(getString(R.string.oops))
                    .setContentText(response)
                    .show();

            } else {
                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Same flow as loadBanks, with a literal progress message; the MODE branch of onOpcodeUpdate
     * clears reloadPaymentModes and rebuilds the spinner.
     */
    public void loadPaymentModes() {
        try {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();

                Map<String, String> param = new HashMap<>();
                param.put(AppConstants.keyUserId, sessionManager.getUserId());
                param.put(AppConstants.keyType, AppConstants.typeValue);

                PaymentModesLoader.getInstance(activity).sendRequest(responseListener, AppConstants.requestPaymentModes, param);

            } else {
                MessageDialog messageDialog = new MessageDialog(activity, 3);
                messageDialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The checks short-circuit in order mode, payment id, amount, info, so only the first failure
     * shows its message. On success the inputs are cleared right after sending, before any reply,
     * and both spinners are rebuilt so the form starts again from the hint entries when the
     * AppState lists are non-empty.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_payment_request:
                    try {
                        if(validatePaymentMode() && validatePaymentId() && validateAmount() && validateInfo()) {
                            submitPayment(selectedBankId,amountInput.getText().toString().trim(), infoInput.getText().toString().trim(),selectedPaymentId);
                            amountInput.setText("");
                            infoInput.setText("");

                            populatePaymentModes();
                            populateBanks();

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
}
