/*
 * Drives the postpaid bill payment screen. It fills an operator spinner from the shared
 * AppState.operatorList, reorders the spinner when a four-character number prefix is looked up,
 * validates the form and sends the recharge request. Typing in the number field calls
 * fetchOperatorForPrefix, whose reply arrives in onOpcodeUpdate and moves the matched operator to
 * the top of operatorItems; loadOperators restores the full list. The recharge button validates,
 * shows a confirm dialog, then submitRecharge posts the form and shows a progress dialog that only
 * onRechargeResponse hides. onCreate must run before onCreateView, because the view setup uses the
 * session manager and progress dialog that onCreate creates, and most methods report exceptions to
 * crash reporting instead of letting them propagate.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for paying a postpaid bill. It lists the enabled "Postpaid" operators from
 * AppState.operatorList in a spinner, guesses the operator from the first four characters of the
 * number, and submits the recharge after a confirm dialog. The fragment is its own callback for
 * both the operator lookup and the recharge response.
 */
public class PostpaidRechargeFragment extends BaseFragment implements
        RechargeResponseListener, OpcodeListener, View.OnClickListener {

    /**
     * Tag logged to crash reporting just before each reported exception from this class.
     */
    private static final String logTag = PostpaidRechargeFragment.class
            .getSimpleName();
    /**
     * selectOperatorText is the placeholder row at index 0, but validateOperator compares against
     * the same literal written out separately, so changing one without the other lets the
     * placeholder pass validation. selectedOperator and selectedOperatorCode stay null until the
     * spinner or an operator lookup sets them.
     */
    private String selectedOperator, selectedOperatorCode, selectOperatorText = "--Select Operator--";
    //Filter the Operators based on serviceType
    private String serviceType = "Postpaid";
    private ProgressDialog progressDialog;
    private Spinner operatorSpinner;
    private TextView marqueeText;
    private View rootView;
    private SessionManager2 sessionManager;
    private CoordinatorLayout coordinatorLayout;
    private OperatorLookup operatorLookup;
    private TextInputLayout numberLayout, acNumberLayout, amountLayout;
    private EditText numberInput, acNumberInput, amountInput;
    /**
     * Both callbacks are this fragment, assigned in onCreate; the lookup and recharge loaders
     * deliver their replies through them.
     */
    private OpcodeListener operatorCallback;
    private RechargeResponseListener rechargeCallback;
    /**
     * Rows backing the spinner, shared by loadOperators, onItemSelected and onOpcodeUpdate;
     * onItemSelected reads a row by spinner position, and each adapter is built from this list.
     */
    private ArrayList<OperatorItem2> operatorItems;


    /**
     * Fails only on a number that is blank after trimming, shows the error on its layout and moves
     * focus there; the format of the number is not checked.
     */
    private boolean validateNumber() {

        boolean status = false;

        try {
            if (numberInput.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_number));
                focusView(numberInput);
            } else {
                numberLayout.setErrorEnabled(false);
                status = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Sends one recharge request carrying the session token and the form values; with no network
     * it only shows a dialog and sends nothing. The non-cancelable progress dialog shown here is
     * hidden only in onRechargeResponse.
     */
    private void submitRecharge(String number, String amount, String opcode,
                                String prefix, String acNumber) {

        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_TOKEN,
                        sessionManager.getToken());
                params.put(AppConstants.KEY_NUMBER, number);
                params.put(AppConstants.keyOperator, opcode);
                params.put(AppConstants.KEY_AMOUNT, amount);
                // Empty unless the number was typed as prefix-number in the confirm handler.
                params.put(AppConstants.KEY_PREFIX, prefix);
                params.put(AppConstants.KEY_AC_NUMBER, acNumber);
                params.put(AppConstants.KEY_SERVICE, AppConstants.SERVICE_CODE);
                RechargeLoader.getInstance(getActivity()).sendRequest(
                        rechargeCallback, AppConstants.URL_RECHARGE, params);

            } else {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Same rule as validateNumber: any non-blank amount passes, with no numeric or range check
     * here.
     */
    private boolean validateAmount() {

        boolean status = false;

        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amount));
                focusView(amountInput);
            } else {
                amountLayout.setErrorEnabled(false);
                status = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Passes for any selected name other than the placeholder literal.
     */
    private boolean validateOperator() {

        boolean status = false;

        try {
            if (selectedOperator.equals("--Select Operator--")) {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getActivity().getResources().getString(R.string.oops))
                        .setContentText(getActivity().getResources().getString(R.string.select_op)).show();
            } else {
                status = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return status;
    }

    /**
     * The isShowing checks make repeated show and hide calls harmless.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Rebuilds operatorItems as the placeholder followed by each operator whose service type is
     * Postpaid and whose enabled flag is the string "true", in AppState order, then gives the
     * spinner a fresh adapter. Example: [A Postpaid true, B Prepaid true, C Postpaid false, D
     * Postpaid true] gives [placeholder, A, D].
     */
    private void loadOperators() {

        try {
            if (AppState.operatorList != null && AppState.operatorList.size() > 0) {

                operatorItems = new ArrayList<>();
                operatorItems.add(0, new OperatorItem2(selectOperatorText, ""));

                // counter always equals the list size, so each add at counter appends.
                int counter = 1;
                //Load only operators of serviceType
                for (int i = 0; i < AppState.operatorList.size(); i++) {
                    if (AppState.operatorList.get(i).getServiceType().equals(serviceType)
                            && AppState.operatorList.get(i).getEnabled().equals("true")) {
                        operatorItems.add(counter, new OperatorItem2(AppState.operatorList
                                .get(i).getName(), AppState.operatorList.get(i).getIcon()));

                        counter++;
                    }
                }

                OperatorAdapter adapter = new OperatorAdapter(getActivity(),
                        R.id.txt, operatorItems);

                operatorSpinner.setAdapter(adapter);

            } else {
                // With no operators loaded only the placeholder list is built, and the spinner
                // keeps whatever adapter it already had.
                operatorItems = new ArrayList<>();
                operatorItems.add(0, new OperatorItem2(selectOperatorText, ""));
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Switches the soft keyboard to always visible only when the view actually takes focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reacts to edits of the number field; the switch on the watched view's id means it acts only
     * when attached to the postpaid number input.
     */
    class NumberTextWatcher implements TextWatcher {

        private View watchedView;

        private NumberTextWatcher(View view) {
            this.watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            switch (watchedView.getId()) {
                case R.id.input_postpaidnumber:

                    try {

                        // Reads the whole field rather than the changed text s; lowercasing uses
                        // the device locale.
                        String prefix = numberInput.getText().toString().toLowerCase(Locale.getDefault());

                        // Example: typing 9, 8, 7, 6 sends one lookup for "9876" at the fourth
                        // character; a fifth character does nothing, and deleting back to three
                        // characters restores the full list. Pasting exactly four characters also
                        // triggers a lookup.
                        if (prefix.length() == 4) {
                            fetchOperatorForPrefix(prefix);
                        } else if (prefix.length() < 4) {
                            loadOperators();
                        }
                    } catch (Exception e) {
                        FirebaseCrash.log(logTag);
                        FirebaseCrash.report(e);
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Asks the server for the operator of a number prefix, sending only the prefix as the number;
     * the reply is delivered through operatorCallback, that is onOpcodeUpdate.
     */
    private void fetchOperatorForPrefix(String prefix) {

        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_TOKEN,
                        sessionManager.getToken());
                params.put(AppConstants.KEY_NUMBER, prefix);
                params.put(AppConstants.KEY_SERVICE,
                        AppConstants.SERVICE_CODE);

                OpidResponseListener.getInstance(getActivity()).request(operatorCallback,
                        AppConstants.URL_OPERATOR_LOOKUP, params);
            } else {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the screen opens; focusView switches it to always visible
        // after a validation error.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_postpaid, container,
                false);

        coordinatorLayout = (CoordinatorLayout) rootView
                .findViewById(R.id.coordinatorpost);
        numberLayout = (TextInputLayout) rootView
                .findViewById(R.id.input_layout_postpaidnumber);
        acNumberLayout = (TextInputLayout) rootView
                .findViewById(R.id.input_layout_ac_number);
        amountLayout = (TextInputLayout) rootView
                .findViewById(R.id.input_layout_amountpost);

        numberInput = (EditText) rootView
                .findViewById(R.id.input_postpaidnumber);
        acNumberInput = (EditText) rootView
                .findViewById(R.id.input_ac_number);
        amountInput = (EditText) rootView.findViewById(R.id.input_amountpost);

        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);

        // operatorItems must exist before the selection listener below reads rows from it by
        // position.
        loadOperators();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads the name before the null check below, so a null operatorItems throws
                    // here and is only reported. The name-only lookup branch is therefore never
                    // reached.
                    selectedOperator = operatorItems.get(position).getName();
                    if (operatorItems != null)
                        selectedOperatorCode = operatorLookup.getOperatorCode(
                                getActivity(), selectedOperator, serviceType);
                    else
                        selectedOperatorCode = operatorLookup.getOperatorCode(
                                getActivity(), selectedOperator);
                } catch (Exception e) {
                    FirebaseCrash.log(logTag);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        // The marquee text is stored as HTML in the session and rendered here; selecting the view
        // lets a marquee set in the layout scroll.
        marqueeText.setText(Html.fromHtml(sessionManager.getMarqueeText()));
        marqueeText.setSelected(true);

        rootView.findViewById(R.id.recharge).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);

        numberInput.addTextChangedListener(new NumberTextWatcher(numberInput));

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and needs the fragment already attached, since it reaches the
        // activity's window.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        operatorCallback = PostpaidRechargeFragment.this;
        rechargeCallback = PostpaidRechargeFragment.this;

        sessionManager = new SessionManager2(getActivity());
        operatorLookup = new OperatorLookup(getActivity());

        // Created here rather than in onCreateView and made non-cancelable, so the user cannot
        // dismiss it while a recharge request is outstanding.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    /**
     * For the first AppState operator whose opcode matches and that is an enabled Postpaid one,
     * drops the placeholder, removes that operator's existing row, reinserts it at the top and
     * records its name and code as selected. Example: rows [placeholder, A, B, C] with the opcode
     * matching B become [B, A, C]. If nothing matches, the rows are unchanged but the spinner
     * still gets a new adapter.
     */
    @Override
    public void onOpcodeUpdate(String event, String opcode) {
        try {
            // The activity check skips replies that arrive after the fragment has left its
            // activity.
            if (event.equals("OPCODE") && getActivity() != null) {
                if (AppState.operatorList != null && AppState.operatorList.size() > 0
                        && operatorItems != null && operatorItems.size() > 0) {
                    for (int i = 0; i < AppState.operatorList.size(); i++) {
                        if (AppState.operatorList.get(i).getOpcode().equals(opcode) && AppState.operatorList.get(i).getServiceType().equals(serviceType)
                                && AppState.operatorList.get(i).getEnabled().equals("true")) {
                            // With the placeholder gone, the top row passes validateOperator
                            // without the user touching the spinner.
                            operatorItems.remove(0);
                            int mainIdx = 0;
                            for (int j = 0; j < operatorItems.size(); j++) {
                                if (operatorItems.get(j).getName().equals(
                                        AppState.operatorList.get(i).getName())) {
                                    operatorItems.remove(j);
                                }
                            }
                            operatorItems.add(mainIdx, new OperatorItem2(
                                    AppState.operatorList.get(i).getName(), AppState.operatorList.get(i)
                                    .getIcon()));
                            // The code is taken straight from the matched entry, not through
                            // operatorLookup.
                            selectedOperatorCode = AppState.operatorList.get(i).getOpcode();
                            selectedOperator = AppState.operatorList.get(i).getName();
                            break;
                        }
                    }

                    OperatorAdapter adapter = new OperatorAdapter(getActivity(),
                            R.id.txt, operatorItems);
                    operatorSpinner.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress dialog first for every reply, then branches on the event.
     */
    @Override
    public void onRechargeResponse(String event, String message, Invoice invoice) {
        try {
            hideProgress();

            // The value from getCustomerName picks the outcome. For SUCCESS, PENDING and FAILED
            // the value from getDueDate is saved as the session balance, while any other value
            // shows a dialog and leaves the balance alone; the text from getCustomerPhone is the
            // dialog body in every case.
            if (event.equals("RECHARGE") && invoice != null) {

                if (invoice.getCustomerName().equals("SUCCESS")) {
                    sessionManager.setBalance(invoice.getDueDate());

                    new MessageDialog(getActivity(), 2)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(
                                    getActivity(), invoice.getStatus()))
                            .setContentText(invoice.getCustomerPhone()).show();
                } else if (invoice.getCustomerName().equals("PENDING")) {
                    sessionManager.setBalance(invoice.getDueDate());

                    new MessageDialog(getActivity(), 2)
                            .setTitleText(getString(R.string.pending))
                            .setContentText(invoice.getCustomerPhone()).show();
                } else if (invoice.getCustomerName().equals("FAILED")) {
                    sessionManager.setBalance(invoice.getDueDate());

                    new MessageDialog(getActivity(), 1)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(
                                    getActivity(), invoice.getStatus()))
                            .setContentText(invoice.getCustomerPhone()).show();
                } else {
                    new MessageDialog(getActivity(), 1)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(
                                    getActivity(), invoice.getStatus()))
                            .setContentText(invoice.getCustomerPhone()).show();
                }
                // After any RECHARGE reply with an invoice the form is cleared and the operator
                // list rebuilt, which also restores the placeholder row.
                numberInput.setText("");
                acNumberInput.setText("");
                amountInput.setText("");

                loadOperators();

            } else if (event.equals("ERROR")) {

                // ERROR shows the server's message; any other event, or RECHARGE without an
                // invoice, falls to the generic server text below.
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else {

                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles the recharge and cancel buttons wired in onCreateView.
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.cancel:
                    // Cancel clears number and amount and resets the operator list; the account
                    // number field keeps its text.
                    numberInput.setText("");
                    amountInput.setText("");

                    loadOperators();
                    break;
                case R.id.recharge:

                    try {
                        // The && chain stops at the first failing check, so each tap shows at most
                        // one error, checked in the order number, amount, operator.
                        if (validateNumber() && validateAmount()
                                && validateOperator()) {

                            // Nothing is sent until the confirm button is pressed; the dialog
                            // shows the operator name and "number = amount".
                            new MessageDialog(
                                    getActivity(), 0)
                                    .setTitleText(
                                            selectedOperator)
                                    .setContentText(numberInput.getText()
                                            .toString().trim()
                                            + " = "
                                            + amountInput.getText()
                                            .toString().trim())
                                    .setCancelText(getActivity().getString(
                                            R.string.cancel))
                                    .setConfirmText(getActivity().getString(
                                            R.string.confirm))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new MessageDialog.DialogButtonListener() {

                                        @Override
                                        public void onClick(
                                                MessageDialog dialog) {

                                            dialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new MessageDialog.DialogButtonListener() {

                                        @Override
                                        public void onClick(
                                                MessageDialog dialog) {
                                            dialog.dismiss();

                                            // A number entered as "prefix-number" is sent in two parts
                                            if (numberInput.getText().toString().trim().contains("-")) {
                                                // contains("-") guarantees at least two parts, so
                                                // numbers[1] exists. Example: "0123-456789" sends
                                                // prefix "0123" and number "456789"; for "a-b-c" the
                                                // "c" part is dropped.
                                                String[] numbers = numberInput.getText().toString().trim().split("-", -1);
                                                String prefix = numbers[0];
                                                String number = numbers[1];

                                                // Field values are read again when the user
                                                // confirms, and selectedOperatorCode is whatever the
                                                // last spinner selection or lookup set.
                                                submitRecharge(number, amountInput.getText().toString().trim(), selectedOperatorCode, prefix, acNumberInput.getText().toString().trim());

                                            } else {
                                                // Without a dash the whole trimmed number is sent
                                                // with an empty prefix.
                                                submitRecharge(
                                                        numberInput.getText()
                                                                .toString().trim(),
                                                        amountInput.getText()
                                                                .toString().trim(),
                                                        selectedOperatorCode, "",
                                                        acNumberInput.getText().toString().trim());
                                            }
                                        }
                                    }).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrash.log(logTag);
                        FirebaseCrash.report(e);
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
