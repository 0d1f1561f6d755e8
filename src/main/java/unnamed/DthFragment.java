/*
 * Runs one recharge form from start to finish. onCreateView builds the operator spinner from
 * AppState.operatorList, the spinner listener keeps the chosen operator's name and looked-up code
 * in fields, and the recharge button validates, asks for confirmation, then hands the request to
 * RechargeLoader with this fragment as listener. onRechargeResponse closes the progress dialog,
 * shows the outcome, refreshes the stored balance for known outcomes and resets the form.
 * Subclasses change only serviceType and numberHint in their constructors, which run before
 * onCreateView reads both.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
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
import java.util.Map;

/**
 * Screen for a DTH recharge: it lists the enabled operators of its service type from
 * AppState.operatorList in a spinner, takes the subscriber number and the amount, and submits the
 * recharge after a confirm dialog, as the prepaid and postpaid tabs do. DataCardFragment and
 * GasFragment are the same screen for their own service type.
 */
public class DthFragment extends BaseFragment implements RechargeResponseListener, View.OnClickListener {
    /**
     * Logged to the crash reporter just before each caught exception is reported.
     */
    private static final String TAG = DthFragment.class.getSimpleName();
    /**
     * Only operators of this service type are listed, and the operator code is looked up under it.
     */
    protected String serviceType = "DTH";
    /** Hint of the number field. */
    protected String numberHint = "Subscriber ID";
    /**
     * selectedOperator stays null until the spinner first reports a selection, and the
     * placeholder's own text is what validateOperator tests to tell "nothing chosen" from a real
     * operator.
     */
    private String selectedOperator, selectedOperatorCode, selectOperatorText = "--Select Operator--";
    private SessionManager2 session;
    private ProgressDialog progressDialog;
    private ArrayList<OperatorItem2> operatorItems;
    private Spinner operatorSpinner;
    private TextInputLayout numberLayout, amountLayout;
    private EditText numberInput, amountInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks the window to keep the soft keyboard hidden when this screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new SessionManager2(getActivity());
        // One dialog is reused for every submit; setCancelable(false) keeps a back press from
        // closing it, so only onRechargeResponse dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dth, container, false);

        numberLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_dthnumber);
        // numberHint is read here, after the subclass constructor has set it; the same text names
        // the field in validateNumber's error.
        numberLayout.setHint(numberHint);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_amount);
        numberInput = (EditText) rootView.findViewById(R.id.input_dthnumber);
        amountInput = (EditText) rootView.findViewById(R.id.input_amount);
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);

        // Called before the listener is attached; the listener still hears the spinner's initial
        // selection, position 0, which is the placeholder.
        loadOperators();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes operatorItems because the adapter was built from that same
                    // list; loadOperators replaces both together, keeping them in step.
                    selectedOperator = operatorItems.get(position).getName();
                    selectedOperatorCode = OperatorLookup.getOperatorCode(getActivity(), selectedOperator, serviceType);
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

        TextView marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll; the stored
        // marquee text is parsed as HTML, so its markup is rendered.
        marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
        marqueeText.setSelected(true);

        rootView.findViewById(R.id.recharge).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        return rootView;
    }

    /**
     * The placeholder followed by the enabled operators of serviceType, in AppState order.
     */
    private void loadOperators() {
        try {
            operatorItems = new ArrayList<>();
            // The placeholder takes position 0 with an empty icon, so real operators start at
            // position 1.
            operatorItems.add(new OperatorItem2(selectOperatorText, ""));
            if (AppState.operatorList != null) {
                for (int i = 0; i < AppState.operatorList.size(); i++) {
                    // Both comparisons are exact and case-sensitive: an operator with type "DTH"
                    // and enabled "true" is listed, one with enabled "false" or "TRUE" is not.
                    if (AppState.operatorList.get(i).getServiceType().equals(serviceType)
                            && AppState.operatorList.get(i).getEnabled().equals("true")) {
                        operatorItems.add(new OperatorItem2(AppState.operatorList.get(i).getName(),
                                AppState.operatorList.get(i).getIcon()));
                    }
                }
            }
            // A fresh adapter on each call also drops the spinner back to position 0, which is how
            // cancel and a finished recharge clear the operator choice.
            operatorSpinner.setAdapter(new OperatorAdapter(getActivity(), R.id.txt, operatorItems));
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private boolean validateNumber() {
        // Only emptiness after trimming is checked, so "   " fails while any other text, digits or
        // not, passes; validateAmount works the same way.
        if (numberInput.getText().toString().trim().length() < 1) {
            numberLayout.setError(getString(R.string.err_msg_field, numberHint));
            numberInput.requestFocus();
            return false;
        }
        numberLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validateAmount() {
        if (amountInput.getText().toString().trim().length() < 1) {
            amountLayout.setError(getString(R.string.err_msg_amount));
            amountInput.requestFocus();
            return false;
        }
        amountLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validateOperator() {
        // Example: with the spinner on position 0, selectedOperator equals "--Select Operator--"
        // and the user sees the select-operator message.
        if (selectedOperator == null || selectedOperator.equals(selectOperatorText)) {
            new MessageDialog(getActivity(), 3)
                    .setTitleText(getString(R.string.oops))
                    .setContentText(getString(R.string.select_op)).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the recharge; the progress dialog stays up until onRechargeResponse.
     */
    private void submitRecharge(String number, String amount, String opcode) {
        try {
            // When offline nothing is sent and the progress dialog is never shown, so there is
            // nothing to dismiss later.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                progressDialog.setMessage(AppConstants.msgPleaseWait);
                // The isShowing check avoids showing the same dialog twice if a second submit
                // comes before the first reply.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyApiToken, session.getToken());
                params.put(AppConstants.keyMn, number);
                params.put(AppConstants.keyOperator, opcode);
                params.put(AppConstants.keyAmount, amount);
                params.put(AppConstants.keyFormat, AppConstants.keyJson);
                RechargeLoader.getInstance(getActivity()).sendRequest(this, AppConstants.urlRecharge, params);
            } else {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onRechargeResponse(String event, String message, Invoice invoice) {
        try {
            // Dismissed before any branch, so the dialog closes on success, error and an exception
            // alike.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A "RECHARGE" event with a null invoice falls through to the last branch and shows
            // the generic server message.
            if (event.equals("RECHARGE") && invoice != null) {
                String outcome = invoice.getCustomerName();
                // The outcome word comes from invoice.getCustomerName(); for SUCCESS, PENDING or
                // FAILED the session balance is replaced with invoice.getDueDate(), and any other
                // word leaves it unchanged.
                if (outcome.equals("SUCCESS") || outcome.equals("PENDING") || outcome.equals("FAILED")) {
                    session.setBalance(invoice.getDueDate());
                }
                // Dialog type 2 for SUCCESS or PENDING and 1 for anything else, FAILED included;
                // the title comes from the invoice status and the body from getCustomerPhone().
                new MessageDialog(getActivity(), outcome.equals("SUCCESS") || outcome.equals("PENDING") ? 2 : 1)
                        .setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), invoice.getStatus()))
                        .setContentText(invoice.getCustomerPhone()).show();
                // The form is reset only after a recharge result, so after an error the user can
                // correct and resend without retyping.
                numberInput.setText("");
                amountInput.setText("");
                loadOperators();
            } else if (event.equals("ERROR")) {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else {
                new MessageDialog(getActivity(), 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears both fields and rebuilds the spinner, which puts it back on the placeholder.
            case R.id.cancel:
                numberInput.setText("");
                amountInput.setText("");
                loadOperators();
                break;
            case R.id.recharge:
                // && stops at the first failing check, so only one error shows at a time, in the
                // order number, amount, operator.
                if (validateNumber() && validateAmount() && validateOperator()) {
                    // Example: number 1234567890 and amount 300 show "1234567890 = 300" under the
                    // operator's name.
                    new MessageDialog(getActivity(), 0)
                            .setTitleText(selectedOperator)
                            .setContentText(numberInput.getText().toString().trim() + " = "
                                    + amountInput.getText().toString().trim())
                            .setCancelText(getString(R.string.cancel))
                            .setConfirmText(getString(R.string.confirm))
                            .showCancelButton(true)
                            .setCancelClickListener(new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismiss();
                                    // The fields are read again when Confirm is pressed, so the
                                    // values sent are the ones on screen at that moment.
                                    submitRecharge(numberInput.getText().toString().trim(),
                                            amountInput.getText().toString().trim(), selectedOperatorCode);
                                }
                            }).show();
                }
                break;
            default:
                break;
        }
    }
}
