/*
 * Runs an electricity bill-payment form inside a fragment. The operator spinner is filled from the
 * shared AppState.operatorList. Choosing an operator resets the form and calls configureFields,
 * which shows the account box and up to two extra inputs, each a dropdown or a textbox, as that
 * operator's record says. The view-bill and pay buttons in onClick choose a chain of validators
 * from six boolean flags, then requestBill or requestRecharge send a parameter map carrying the
 * session token. Replies return through onOpcodeUpdate and onRechargeResponse, which dismiss the
 * shared progress dialog and fill the bill summary or show a result; onCreate must run before
 * onCreateView, whose code reads the objects onCreate creates.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves as spinner-driven form builder, button handler and receiver of both network
 * replies. All form state sits in instance fields shared across these callbacks, so a reply
 * handler sees whatever the spinners and flags hold when it runs, not what they held when the
 * request was sent.
 */
public class ElectricityFragment extends BaseFragment implements RechargeResponseListener,OpcodeListener, View.OnClickListener
{
    /**
     * Tag passed to FirebaseCrash.log just before each caught exception is reported.
     */
    private static final String logTag= ElectricityFragment.class.getSimpleName();
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout accountNumberLayout,textFieldTwoLayout,fieldOneDropLayout,fieldTwoDropLayout,fieldOneTextLayout,mobileFieldLayout,buttonLayout;
    private TextInputLayout accountNumberInputLayout,amountInputLayout,fieldOneInputLayout,fieldTwoInputLayout,mobileInputLayout;
    private EditText accountNumberEditText,amountEditText,fieldOneEditText,fieldTwoEditText,mobileEditText;
    private Spinner operatorSpinner,fieldOneSpinner,fieldTwoSpinner;
    /**
     * The three code fields hold values that OperatorLookup resolves from the visible spinner
     * labels. For dropdown inputs these codes, not the labels, are what requestBill and
     * requestRecharge send to the server.
     */
    private String selectedOperator,operatorCode,selectedFieldOne,selectedFieldTwo,fieldOneCode,fieldTwoCode;
    /**
     * Placeholder placed at index 0 of the operator list. validateOperator compares
     * selectedOperator against the same literal text, so changing this value means changing that
     * comparison as well.
     */
    private String defaultOperatorLabel="--Select Operator--";
    /**
     * Rebuilt by loadOperators with the placeholder at index 0 and matching operators after it, so
     * a spinner position indexes straight into this list.
     */
    private ArrayList<OperatorItem2> operators;
    private ArrayList<String>fieldOneOptions,fieldTwoOptions;
    /**
     * Created in onCreate; supplies the marquee text, the API token and the customer-mobile flag,
     * and receives the balance after a recharge reply.
     */
    private SessionManager2 session;
    private TextView marqueeText,customerAccountText,billAmountText,billStatusText,billDueText,maxBillText,acceptPaymentText,acceptPartPaymentText;
    /**
     * Both listener fields are set to this fragment in onCreate and handed to the request
     * singletons, so bill and recharge replies come back to onOpcodeUpdate and onRechargeResponse.
     */
    private OpcodeListener billListener;
    private RechargeResponseListener rechargeListener;
    /**
     * Maps operator names and field-option labels to the codes that are sent in requests.
     */
    private OperatorLookup billHelper;
    private LinearLayout billDetailsLayout,payLayout,resultLayout;
    /**
     * Non-cancellable dialog shown before each request and dismissed first thing in each reply
     * callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts as "no" and is replaced in configureFields by the operator's field-one label, which
     * is also item 0 of the dropdown, so validateFieldOneOption treats that label as nothing
     * chosen. fieldTwoDefault works the same way for field two.
     */
    private String fieldOneDefault="no";
    private String fieldTwoDefault="no";
    /**
     * The six flags are cleared on each operator selection and set again by configureFields.
     * onClick reads them to choose which inputs to validate and send. An enabled field with
     * neither its dropdown nor its textbox flag set matches no branch in onClick, so no request is
     * sent.
     */
    private boolean fieldOneEnabled=false;
    private boolean fieldOneDropdown=false;
    private boolean fieldOneTextbox=false;
    private boolean fieldTwoEnabled=false;
    private boolean fieldTwoDropdown=false;
    private boolean fieldTwoTextbox=false;
    /**
     * Filled in configureFields with the selected operator's account label, the same text used as
     * the account box hint.
     */
    private String accountLabel="";
    /**
     * Passed to getOperatorCode together with the operator name when an operator is picked.
     */
    private String billType="Electricity";
    public ElectricityFragment()
    {

    }
    /**
     * Inflates the layout, binds every view, shows the marquee, loads operators and attaches
     * listeners. The session, lookup helper and progress dialog used below and in the callbacks
     * come from onCreate, which the fragment lifecycle runs first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keeps the soft keyboard hidden when the form opens; focusAndShowKeyboard switches the
        // mode to visible only when a validator moves focus to a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView=inflater.inflate(R.layout.fragment_electricity, container, false);
        coordinatorLayout=(CoordinatorLayout) rootView.findViewById(R.id.coordinatorelect);
        accountNumberLayout=(LinearLayout)rootView.findViewById(R.id.accountnumber);
        accountNumberInputLayout=(TextInputLayout)rootView.findViewById(R.id.input_layout_accountnumber);
        accountNumberEditText=(EditText)rootView.findViewById(R.id.input_accountnumber);
        buttonLayout=(LinearLayout)rootView.findViewById(R.id.button);
        fieldOneDropLayout=(LinearLayout)rootView.findViewById(R.id.show_drop_field_one);
        fieldOneSpinner=(Spinner)rootView.findViewById(R.id.drop_field_one);
        fieldOneTextLayout=(LinearLayout)rootView.findViewById(R.id.show_text_field_one);
        fieldOneInputLayout=(TextInputLayout)rootView.findViewById(R.id.input_layout_field_one);
        fieldOneEditText=(EditText)rootView.findViewById(R.id.text_field_one);
        fieldTwoDropLayout=(LinearLayout)rootView.findViewById(R.id.show_drop_field_two);
        fieldTwoSpinner=(Spinner)rootView.findViewById(R.id.drop_field_two);
        textFieldTwoLayout=(LinearLayout)rootView.findViewById(R.id.show_text_field_two);
        fieldTwoInputLayout=(TextInputLayout)rootView.findViewById(R.id.input_layout_field_two);
        fieldTwoEditText=(EditText)rootView.findViewById(R.id.text_field_two);
        amountInputLayout=(TextInputLayout)rootView.findViewById(R.id.input_layout_amount);
        amountEditText=(EditText)rootView.findViewById(R.id.input_amount);
        operatorSpinner=(Spinner)rootView.findViewById(R.id.operator);
        marqueeText=(TextView)rootView.findViewById(R.id.marqueetext);
        // session is already set because onCreate ran before this method; the stored marquee
        // string is parsed as HTML, so its tags render as formatting.
        marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
        // Marks the TextView selected, which a marquee-ellipsized TextView needs before its text
        // will scroll.
        marqueeText.setSelected(true);
        mobileFieldLayout=(LinearLayout)rootView.findViewById(R.id.show_text_field_mobile);
        mobileInputLayout=(TextInputLayout)rootView.findViewById(R.id.input_layout_field_mobile);
        mobileEditText=(EditText)rootView.findViewById(R.id.text_field_mobile);
        billDetailsLayout=(LinearLayout)rootView.findViewById(R.id.ec);
        payLayout=(LinearLayout)rootView.findViewById(R.id.pay);
        resultLayout=(LinearLayout)rootView.findViewById(R.id.txt);
        customerAccountText=(TextView)rootView.findViewById(R.id.ca_text);
        billAmountText=(TextView)rootView.findViewById(R.id.b_amt);
        billStatusText=(TextView)rootView.findViewById(R.id.b_status);
        billDueText=(TextView)rootView.findViewById(R.id.b_due);
        maxBillText=(TextView)rootView.findViewById(R.id.b_max);
        acceptPaymentText=(TextView)rootView.findViewById(R.id.ac_pay);
        acceptPartPaymentText=(TextView)rootView.findViewById(R.id.ac_part_ment);
        // Runs after operatorSpinner is bound, since loadOperators sets the adapter on it, and
        // before the selection listener is attached.
        loadOperators();
        // Operator Spinner Item Selected
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // position indexes operators directly because both the adapter and the list carry the
            // placeholder at index 0. Each selection clears all inputs, hides every optional
            // section and any earlier bill result, and resets the six flags. configureFields then
            // reveals only what the new operator needs; without this reset, inputs and flags from
            // the previously selected operator would remain.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedOperator = operators.get(position).getName();
                    if (operators != null)
                        operatorCode = billHelper.getOperatorCode(getActivity(), selectedOperator, billType);
                    else
                        operatorCode = billHelper.getOperatorCode(getActivity(), selectedOperator);
                    // Clears text typed for the previous operator so it cannot be sent along with
                    // the new operator's code.
                    accountNumberEditText.setText("");
                    fieldOneEditText.setText("");
                    fieldTwoEditText.setText("");
                    mobileEditText.setText("");
                    accountNumberLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    mobileFieldLayout.setVisibility(View.GONE);
                    billDetailsLayout.setVisibility(View.GONE);
                    payLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    fieldOneDropLayout.setVisibility(View.GONE);
                    fieldOneTextLayout.setVisibility(View.GONE);
                    fieldTwoDropLayout.setVisibility(View.GONE);
                    textFieldTwoLayout.setVisibility(View.GONE);
                    // Reset before configureFields because that method only ever sets these flags
                    // to true.
                    fieldOneEnabled = false;
                    fieldOneDropdown = false;
                    fieldOneTextbox = false;
                    fieldTwoEnabled = false;
                    fieldTwoDropdown = false;
                    fieldTwoTextbox = false;
                    // When the lookup gives a null or empty code, as may happen for the
                    // placeholder row, configureFields changes nothing and the form stays hidden
                    // apart from the spinner.
                    configureFields(operatorCode);
                } catch (Exception e) {
                    // Any failure is logged and reported, then swallowed, leaving the form in
                    // whatever partly updated state was reached.
                    FirebaseCrash.log(logTag);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Field-One Selected
        fieldOneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the chosen label and resolves its code. Item 0 is the operator's field-one
            // label, so picking it leaves a value that validateFieldOneOption rejects with a
            // dialog.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedFieldOne = fieldOneSpinner.getSelectedItem().toString();
                    if (selectedFieldOne != null)
                        fieldOneCode = billHelper.getFieldOneCode(getActivity(), selectedFieldOne);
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
        // Field-two Selected
        fieldTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Same handling as field one: the label is stored and its code resolved, and item 0,
            // the operator's field-two label, is rejected later by validateFieldTwoOption.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedFieldTwo = (fieldTwoSpinner.getSelectedItem().toString());
                    if (selectedFieldTwo != null)
                        fieldTwoCode = billHelper.getFieldTwoCode(getActivity(), selectedFieldTwo);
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
        // All three buttons route to onClick, which dispatches on the view id.
        rootView.findViewById(R.id.view_bill).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        rootView.findViewById(R.id.pay_btn).setOnClickListener(this);
        return rootView;
    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }
    /**
     * Creates the session, the lookup helper and the progress dialog that onCreateView and the
     * reply callbacks depend on, and points both listener fields at this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Response Listeners
        billListener=this;
        rechargeListener=this;
        // Session Manager
        session=new SessionManager2(getActivity());
        // Operator Utils
        billHelper=new OperatorLookup(getActivity());
        // Progress Dialog
        progressDialog=new ProgressDialog(getActivity());
        // With cancelling off, back cannot close the dialog; only hideProgress removes it once a
        // reply arrives.
        progressDialog.setCancelable(false);
    }
    // On Response
    @Override
    public void onOpcodeUpdate(String typ,String msg)
    {
        try
        {
            // Dismissed before any parsing, so an exception further down does not leave the
            // blocking dialog on screen.
            hideProgress();
            if (typ.equals("BILL"))
            {
                try
                {
                    if (msg.equals("true"))
                    {
                        // With "true" but an empty or null list, nothing is filled in and only the
                        // mobile-field check below runs.
                        if (AppState.billList != null && AppState.billList.size() > 0)
                        {
                            billDetailsLayout.setVisibility(View.VISIBLE);
                            payLayout.setVisibility(View.VISIBLE);
                            resultLayout.setVisibility(View.VISIBLE);
                            customerAccountText.setText("Bill # : " + accountNumberEditText.getText().toString().trim() + "\n");
                            // Each summary line is made visible first and hidden again below when
                            // its value is null or empty, so a line hidden by an earlier reply
                            // reappears when a later reply carries a value for it.
                            billAmountText.setVisibility(View.VISIBLE);
                            billStatusText.setVisibility(View.VISIBLE);
                            billDueText.setVisibility(View.VISIBLE);
                            maxBillText.setVisibility(View.VISIBLE);
                            acceptPaymentText.setVisibility(View.VISIBLE);
                            acceptPartPaymentText.setVisibility(View.VISIBLE);
                            if (AppState.billList.get(0).getBillAmount() != null && AppState.billList.get(0).getBillAmount().length() > 0)
                            {
                                billAmountText.setText("Bill Amount : \u20b9 " + AppState.billList.get(0).getBillAmount());
                                // Prefills the amount box with the bill amount, so pay sends that
                                // figure unless the user edits it.
                                amountEditText.setText(AppState.billList.get(0).getBillAmount());
                            }
                            else
                            {
                                billAmountText.setText("");
                                billAmountText.setVisibility(View.GONE);
                                amountEditText.setText("");
                            }
                            if (AppState.billList.get(0).getBillStatus() != null && AppState.billList.get(0).getBillStatus().length() > 0)
                                billStatusText.setText("Bill Summary : " + AppState.billList.get(0).getBillStatus());
                            else
                            {
                                billStatusText.setText("");
                                billStatusText.setVisibility(View.GONE);
                            }
                            // A null, empty or "NA" due date hides the line instead of formatting
                            // it.
                            if (AppState.billList.get(0).getDueDate() != null && !AppState.billList.get(0).getDueDate().equals("NA") && AppState.billList.get(0).getDueDate().length() > 0)
                            {
                                String d = AppState.billList.get(0).getDueDate();
                                // Reorders an eight-character value: characters 0-3 go last, 4-5
                                // in the middle, 6-7 first, joined by slashes, so "ABCDEFGH" shows
                                // as "GH/EF/ABCD". A value shorter than eight characters throws
                                // StringIndexOutOfBoundsException, which the catch at the end of
                                // this block handles by revealing the sections.
                                billDueText.setText("Bill Due Date : " + d.substring(6, 8) + "/" + d.substring(4, 6) + "/" + d.substring(0, 4));
                            }
                            else
                            {
                                billDueText.setText("");
                                billDueText.setVisibility(View.GONE);
                            }
                            AppState.billList.get(0).getMaxBillAmount();
                            if (AppState.billList.get(0).getMaxBillAmount() != null && AppState.billList.get(0).getMaxBillAmount().length() > 0)
                                maxBillText.setText("Max Bill Amt : " + AppState.billList.get(0).getMaxBillAmount());
                            else
                            {
                                maxBillText.setText("");
                                maxBillText.setVisibility(View.GONE);
                            }
                            if (AppState.billList.get(0).getAcceptPayment() != null && AppState.billList.get(0).getAcceptPayment().length() > 0)
                            {
                                // Only the exact text "true" shows Yes; any other non-empty value
                                // shows No. The part-payment line below follows the same rule.
                                if (AppState.billList.get(0).getAcceptPayment().equals("true"))
                                    acceptPaymentText.setText("Accept Payment : Yes\n");
                                else
                                    acceptPaymentText.setText("Accept Payment : No\n");
                            }
                            else
                            {
                                acceptPaymentText.setText("");
                                acceptPaymentText.setVisibility(View.GONE);
                            }
                            if (AppState.billList.get(0).getAcceptPartPayment() != null && AppState.billList.get(0).getAcceptPartPayment().length() > 0)
                            {
                                if (AppState.billList.get(0).getAcceptPartPayment().equals("true"))
                                    acceptPartPaymentText.setText("Accept Part Payment : Yes\n");
                                else
                                    acceptPartPaymentText.setText("Accept Part Payment : No\n");
                            }
                            else
                            {
                                acceptPartPaymentText.setText("");
                                acceptPartPaymentText.setVisibility(View.GONE);
                            }
                        }
                    }
                    else if (msg.equals("false"))
                    {
                        // A "false" reply reveals the details and pay sections without filling any
                        // summary text.
                        billDetailsLayout.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        billDetailsLayout.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.VISIBLE);
                    }
                    // The mobile field appears only when the session flag is exactly "true", the
                    // same test validateMobileNumber applies before requiring a number.
                    if (session.getCustomerMobileFlag().equals("true"))
                        mobileFieldLayout.setVisibility(View.VISIBLE);
                } catch (Exception e)
                {
                    // If reading the bill entry fails partway, the details and pay sections are
                    // still revealed so the user can go on to pay.
                    billDetailsLayout.setVisibility(View.VISIBLE);
                    payLayout.setVisibility(View.VISIBLE);
                    FirebaseCrash.log(logTag);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }
            else if (typ.equals("ERROR"))
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            else
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    // Recharge Response
    @Override
    public void onRechargeResponse(String type, String msg, Invoice invoice)
    {
        try {
            hideProgress();
            if (type.equals("RECHARGE") && invoice != null) {
                if (invoice.getCustomerName().equals("SUCCESS")) {
                    session.setBalance(invoice.getDueDate());
                    new MessageDialog(getActivity(), 2).setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), invoice.getStatus())).setContentText(invoice.getCustomerPhone()).show();
                } else if (invoice.getCustomerName().equals("PENDING")) {
                    session.setBalance(invoice.getDueDate());
                    new MessageDialog(getActivity(), 2).setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), invoice.getStatus())).setContentText(invoice.getCustomerPhone()).show();
                } else if (invoice.getCustomerName().equals("FAILED")) {
                    session.setBalance(invoice.getDueDate());
                    new MessageDialog(getActivity(), 1).setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), invoice.getStatus())).setContentText(invoice.getCustomerPhone()).show();
                } else
                    new MessageDialog(getActivity(), 1).setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), invoice.getStatus())).setContentText(invoice.getCustomerPhone()).show();
                // Clears account, mobile and amount and rebuilds the operator spinner, returning
                // the form to its starting state.
                accountNumberEditText.setText("");
                mobileEditText.setText("");
                amountEditText.setText("");
                loadOperators();
            } else if (type.equals("ERROR"))
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            else
                new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    // Show Progress
    private void showProgress()
    {
        // Checked so a second request while one is pending does not show the dialog again.
        if (!progressDialog.isShowing()) progressDialog.show();
    }
    // Hide Progress
    private void hideProgress()
    {
        // Checked so a reply arriving when no dialog is showing does not dismiss it again.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }
    // Load Operators
    private void loadOperators()
    {
        try
        {
            if (AppState.operatorList != null && AppState.operatorList.size() > 0)
            {
                operators = new ArrayList<OperatorItem2>();
                // i is the next insert position; it starts at 1 after the placeholder and grows
                // only when an item is added, so add(i, ...) always appends.
                int i=1;
                operators.add(0, new OperatorItem2(defaultOperatorLabel, ""));
                for (int j = 0; j < AppState.operatorList.size(); j++)
                {
                    if (AppState.operatorList.get(j).getServiceType().equals("Electricity") && AppState.operatorList.get(j).getEnabled().equals("true"))
                    {
                        operators.add(i, new OperatorItem2(AppState.operatorList.get(j).getName(), AppState.operatorList.get(j).getIcon()));
                        i++;
                    }
                }
                // Adapter
                OperatorAdapter adapter = new OperatorAdapter(getActivity(), R.id.txt, operators);
                // Replacing the adapter discards the previous spinner contents and its selection.
                operatorSpinner.setAdapter(adapter);
            }
            else
            {
                // With no stored operators the list holds only the placeholder, and the spinner's
                // adapter is not set or changed here.
                operators = new ArrayList<OperatorItem2>();
                operators.add(0, new OperatorItem2(defaultOperatorLabel, ""));
            }
        } catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

    }
    // Focus
    private void focusAndShowKeyboard(View view)
    {
        // The soft input mode switches to always-visible only when the view actually takes focus;
        // onCreate and onCreateView are where it is set back to hidden.
        if(view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    // Account Number Validation
    private boolean validateAccountNumber()
    {
        boolean r=false;
        try
        {
            if (accountNumberEditText.getText().toString().trim().length() < 1)
            {
                accountNumberInputLayout.setError(getString(R.string.please));
                focusAndShowKeyboard(accountNumberEditText);
            }
            else
            {
                accountNumberInputLayout.setErrorEnabled(false);
                r = true;
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return r;
    }
    // Mobile Number Validation
    private boolean validateMobileNumber()
    {
        boolean r=false;
        try
        {
            if (session.getCustomerMobileFlag().equals("true"))
            {
                if (mobileEditText.getText().toString().trim().length() < 1)
                {
                    mobileInputLayout.setError(getString(R.string.err_msg_cust_number));
                    focusAndShowKeyboard(mobileEditText);
                }
                else if(mobileEditText.getText().toString().trim().length()<=9)
                {
                    mobileInputLayout.setError(getString(R.string.err_msg_cust_numberp));
                    focusAndShowKeyboard(mobileEditText);
                }
                else
                {
                    mobileInputLayout.setErrorEnabled(false);
                    r = true;
                }
            }
            else
            {
                mobileEditText.setText("");
                r=true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            FirebaseCrash.log(logTag + " VN");
            FirebaseCrash.report(e);
        }
        return r;
    }

    // Validate Amount
    private boolean validateAmount()
    {
        boolean r=false;
        try
        {
            if (amountEditText.getText().toString().trim().length() < 1)
            {
                amountInputLayout.setError(getString(R.string.err_msg_amount));
                focusAndShowKeyboard(amountEditText);
            }
            else
            {
                amountInputLayout.setErrorEnabled(false);
                r = true;
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return r;
    }

    // Validate Operator
    private boolean validateOperator()
    {
        boolean r=false;
        try
        {
            if (selectedOperator.equals("--Select Operator--"))
            {
                new MessageDialog(getActivity(),3).setTitleText(getActivity().getResources().getString(R.string.oops)).setContentText(getActivity().getResources().getString(R.string.select_op)).show();
            }
            else
            {
                r=true;
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return r;
    }
    // Validate Field-One Option
    private boolean validateFieldOneOption()
    {
        boolean r=false;
        try
        {
            if (selectedFieldOne.equals(fieldOneDefault))
            {
                new MessageDialog(getActivity(),3).setTitleText(getActivity().getResources().getString(R.string.oops)).setContentText(fieldOneDefault).show();
            }
            else
            {
                r=true;
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return r;
    }
    // Validate Field-One Text
    private boolean validateFieldOneText()
    {
        boolean r=false;
        try
        {
            if (fieldOneEditText.getText().toString().trim().length()<1)
            {
                fieldOneInputLayout.setError(getString(R.string.please));
                focusAndShowKeyboard(fieldOneEditText);
            }
            else
            {
                fieldOneInputLayout.setErrorEnabled(false);
                r=true;
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return r;
    }
    // Validate Field-Two Option
    private boolean validateFieldTwoOption()
    {
        boolean r=false;
        try
        {
            if (selectedFieldTwo.equals(fieldTwoDefault))
            {
                new MessageDialog(getActivity(),3).setTitleText(getActivity().getResources().getString(R.string.oops)).setContentText(fieldTwoDefault).show();
            }
            else
            {
                r=true;
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return r;
    }
    // Validate Field-two Text
    private boolean validateFieldTwoText()
    {
        boolean r=false;
        try
        {
            if (fieldTwoEditText.getText().toString().trim().length()<1)
            {
                fieldTwoInputLayout.setError(getString(R.string.please));
                focusAndShowKeyboard(fieldTwoEditText);
            }
            else
            {
                fieldTwoInputLayout.setErrorEnabled(false);
                r=true;
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return r;
    }
    // Configure Fields
    private void configureFields(String operatorCode)
    {
        try
        {
            // A null or empty code returns without revealing anything.
            if (operatorCode != null && !operatorCode.equals(""))
            {
                if (AppState.operatorList != null && AppState.operatorList.size() > 0)
                {
                    for (int i = 0; i < AppState.operatorList.size(); i++)
                    {
                        if (AppState.operatorList.get(i).getOpcode().equals(operatorCode))
                        {
                            if (AppState.operatorList.get(i).getFieldOneEnabled().equals("true"))
                            {
                                fieldOneEnabled = true;
                                if (AppState.operatorList.get(i).getFieldOneType().equals("dropdown"))
                                {
                                    fieldOneDropdown = true;
                                    fieldOneDropLayout.setVisibility(View.VISIBLE);
                                    fieldOneOptions = new ArrayList<String>();
                                    // The label at index 0 serves as the prompt and as the value
                                    // the validator rejects, which is why it is also copied into
                                    // fieldOneDefault.
                                    fieldOneOptions.add(0, AppState.operatorList.get(i).getFieldOneLabel());
                                    fieldOneDefault=AppState.operatorList.get(i).getFieldOneLabel();
                                    // The spinner's adapter is replaced only when the shared
                                    // option list is non-empty; otherwise the spinner keeps its
                                    // previous adapter.
                                    if (AppState.fieldOneOptionList != null && AppState.fieldOneOptionList.size() > 0)
                                    {
                                        // k appends matching options after the label. Options
                                        // stored for codes A, B, A with code A selected give the
                                        // label plus the two A entries, in stored order.
                                        int k=1;
                                        for (int j = 0; j < AppState.fieldOneOptionList.size(); j++)
                                        {
                                            if (AppState.fieldOneOptionList.get(j).getOperatorCode().equals(operatorCode))
                                            {
                                                fieldOneOptions.add(k, AppState.fieldOneOptionList.get(j).getOptionName());
                                                k++;
                                            }
                                        }
                                        // The single-choice row layout is used both for the closed
                                        // spinner and for its dropdown list.
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, fieldOneOptions);
                                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                                        fieldOneSpinner.setAdapter(adapter);
                                    }
                                }
                                else if (AppState.operatorList.get(i).getFieldOneType().equals("textbox"))
                                {
                                    fieldOneTextbox = true;
                                    fieldOneTextLayout.setVisibility(View.VISIBLE);
                                    fieldOneInputLayout.setHint(AppState.operatorList.get(i).getFieldOneLabel());
                                }
                            }
                            // Field two is set up independently of field one, so an operator may
                            // use either field, both or neither.
                            if (AppState.operatorList.get(i).getFieldTwoEnabled().equals("true"))
                            {
                                fieldTwoEnabled = true;
                                if (AppState.operatorList.get(i).getFieldTwoType().equals("dropdown"))
                                {
                                    fieldTwoDropdown = true;
                                    fieldTwoDropLayout.setVisibility(View.VISIBLE);
                                    fieldTwoOptions = new ArrayList<String>();
                                    fieldTwoOptions.add(0, AppState.operatorList.get(i).getFieldTwoLabel());
                                    fieldTwoDefault=AppState.operatorList.get(i).getFieldTwoLabel();
                                    if (AppState.fieldTwoOptionList != null && AppState.fieldTwoOptionList.size() > 0)
                                    {
                                        int k=1;
                                        for (int j = 0; j < AppState.fieldTwoOptionList.size(); j++)
                                        {
                                            if (AppState.fieldTwoOptionList.get(j).getOperatorCode().equals(operatorCode))
                                            {
                                                fieldTwoOptions.add(k, AppState.fieldTwoOptionList.get(j).getOptionName());
                                                k++;
                                            }
                                        }
                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, fieldTwoOptions);
                                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                                        fieldTwoSpinner.setAdapter(adapter);
                                    }
                                }
                                else if (AppState.operatorList.get(i).getFieldTwoType().equals("textbox"))
                                {
                                    fieldTwoTextbox = true;
                                    textFieldTwoLayout.setVisibility(View.VISIBLE);
                                    fieldTwoInputLayout.setHint(AppState.operatorList.get(i).getFieldTwoLabel());
                                }
                            }
                            // The account box and buttons are shown for any matching operator,
                            // whatever its extra fields.
                            accountNumberLayout.setVisibility(View.VISIBLE);
                            accountNumberInputLayout.setHint(AppState.operatorList.get(i).getAccountLabel());
                            accountLabel = AppState.operatorList.get(i).getAccountLabel();
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    // Request Bill Details
    private void requestBill(String accountNumber,String opCode,String fieldOneCode,String fieldTwoCode)
    {
        try
        {
            if (NetworkUtils.isNetworkAvailable(getActivity()))
            {
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyApiToken, session.getToken());
                params.put(AppConstants.KEY_ACCOUNT_NUMBER, accountNumber);
                params.put(AppConstants.KEY_OPERATOR_CODE, opCode);
                params.put(AppConstants.KEY_FIELD_ONE, fieldOneCode);
                params.put(AppConstants.KEY_FIELD_TWO, fieldTwoCode);
                params.put(AppConstants.KEY_MODE, AppConstants.MODE_VALUE);
                // Sent through the shared BillListRequest instance; the progress dialog stays up
                // until onOpcodeUpdate calls hideProgress.
                BillListRequest.getInstance(getActivity()).sendRequest(billListener, AppConstants.BILL_DETAILS_URL, params);
            }
            else new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    // Request Recharge
    private void requestRecharge(String accountNumber,String amount,String opCode,String fieldOneCode,String fieldTwoCode)
    {
        try
        {
            if (NetworkUtils.isNetworkAvailable(getActivity()))
            {
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyApiToken, session.getToken());
                params.put(AppConstants.KEY_ACCOUNT_NUMBER, accountNumber);
                params.put(AppConstants.KEY_OPERATOR_CODE, opCode);
                params.put(AppConstants.KEY_AMOUNT, amount);
                params.put(AppConstants.KEY_FIELD_ONE, fieldOneCode);
                params.put(AppConstants.KEY_FIELD_TWO, fieldTwoCode);
                params.put(AppConstants.KEY_MODE, AppConstants.MODE_VALUE);
                RechargeLoader.getInstance(getActivity()).sendRequest(rechargeListener, AppConstants.RECHARGE_URL, params);
            }
            else new MessageDialog(getActivity(), 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    // On Click Events
    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                case R.id.view_bill:
                    try
                    {
                        if (fieldOneEnabled && fieldTwoEnabled)
                        {
                            if (fieldOneDropdown && fieldTwoDropdown)
                            {
                                if (validateOperator() && validateFieldOneOption() && validateFieldTwoOption() && validateAccountNumber())
                                {
                                    requestBill(accountNumberEditText.getText().toString().trim(),operatorCode,fieldOneCode,fieldTwoCode);
                                }
                            }
                            else if (fieldOneDropdown && fieldTwoTextbox)
                            {
                                if (validateOperator() && validateFieldOneOption() && validateFieldTwoText() && validateAccountNumber())
                                {
                                    requestBill(accountNumberEditText.getText().toString().trim(),operatorCode,fieldOneCode,fieldTwoEditText.getText().toString().trim());
                                }
                            }
                            else if (fieldOneTextbox && fieldTwoDropdown)
                            {
                                if (validateOperator() && validateFieldOneText() && validateFieldTwoOption() && validateAccountNumber())
                                {
                                    requestBill(accountNumberEditText.getText().toString().trim(),operatorCode,fieldOneEditText.getText().toString().trim(),fieldTwoCode);
                                }
                            }
                            else if (fieldOneTextbox && fieldTwoTextbox)
                            {
                                if (validateOperator() && validateFieldOneText() && validateFieldTwoText() && validateAccountNumber())
                                {
                                    requestBill(accountNumberEditText.getText().toString().trim(),operatorCode,fieldOneEditText.getText().toString().trim(),fieldTwoEditText.getText().toString().trim());
                                }
                            }
                        }
                        else  if (fieldOneEnabled)
                        {
                            if (fieldOneDropdown)
                            {
                                if (validateOperator() && validateFieldOneOption() && validateAccountNumber())
                                {
                                    requestBill(accountNumberEditText.getText().toString().trim(),operatorCode,fieldOneCode,"");
                                }
                            }
                            else if(fieldOneTextbox)
                            {
                                if (validateOperator() && validateFieldOneText() && validateAccountNumber())
                                {
                                    requestBill(accountNumberEditText.getText().toString().trim(),operatorCode, fieldOneEditText.getText().toString().trim(), "");
                                }
                            }
                        }
                        else if (fieldTwoEnabled)
                        {
                            if (fieldTwoDropdown)
                            {
                                if (validateOperator() && validateFieldTwoOption() && validateAccountNumber())
                                {
                                    requestBill(accountNumberEditText.getText().toString().trim(),operatorCode,"",fieldTwoCode);
                                }
                            }
                            else if (fieldTwoTextbox)
                            {
                                if (validateOperator() && validateFieldTwoText() && validateAccountNumber())
                                {
                                    requestBill(accountNumberEditText.getText().toString().trim(),operatorCode,"",fieldTwoEditText.getText().toString().trim());
                                }
                            }
                        }
                        else
                        {
                            // With no extra fields the account is checked before the operator,
                            // unlike the other branches, where the operator comes first.
                            if (validateAccountNumber() && validateOperator())
                            {
                                requestBill(accountNumberEditText.getText().toString().trim(),operatorCode,"","");
                            }
                        }
                    } catch (Exception e)
                    {
                        // Exceptions inside this case are only printed; they are neither reported
                        // nor seen by the outer catch.
                        e.printStackTrace();
                    }
                    break;
                // Same branching as view_bill with the mobile and amount checks added. Account and
                // mobile are joined with "|", so "12345" and a ten-digit mobile become "12345|"
                // followed by those digits. validateMobileNumber runs before the string is built,
                // so when the mobile flag is not "true" the box is already cleared and the value
                // ends in "|".
                case R.id.pay_btn:
                    try
                    {
                        if (fieldOneEnabled && fieldTwoEnabled)
                        {
                            if (fieldOneDropdown && fieldTwoDropdown)
                            {
                                if (validateOperator() && validateFieldOneOption() && validateFieldTwoOption() && validateAccountNumber() && validateMobileNumber() && validateAmount())
                                {
                                    requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,fieldOneCode,fieldTwoCode);
                                }
                            }
                            else if (fieldOneDropdown && fieldTwoTextbox)
                            {
                                if (validateOperator() && validateFieldOneOption() && validateFieldTwoText() && validateAccountNumber() && validateMobileNumber() && validateAmount())
                                {
                                    requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,fieldOneCode,fieldTwoEditText.getText().toString().trim());
                                }
                            }
                            else if (fieldOneTextbox && fieldTwoDropdown)
                            {
                                if (validateOperator() && validateFieldOneText() && validateFieldTwoOption() && validateAccountNumber() && validateMobileNumber() && validateAmount())
                                {
                                    requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,fieldOneEditText.getText().toString().trim(),fieldTwoCode);
                                }
                            }
                            else if (fieldOneTextbox && fieldTwoTextbox)
                            {
                                if (validateOperator() && validateFieldOneText() && validateFieldTwoText() && validateAccountNumber() && validateMobileNumber() && validateAmount())
                                {
                                    requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,fieldOneEditText.getText().toString().trim(),fieldTwoEditText.getText().toString().trim());
                                }
                            }
                        }
                        else if (fieldOneEnabled)
                        {
                            if (fieldOneDropdown)
                            {
                                if (validateOperator() && validateFieldOneOption() && validateAccountNumber() && validateMobileNumber() && validateAmount())
                                {
                                    requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,fieldOneCode,"");
                                }
                            }
                            else if(fieldOneTextbox)
                            {
                                if (validateOperator() && validateFieldOneText() && validateAccountNumber() && validateMobileNumber() && validateAmount())
                                {
                                    requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,fieldOneEditText.getText().toString().trim(),"");
                                }
                            }
                        }
                        else if (fieldTwoEnabled)
                        {
                            if (fieldTwoDropdown)
                            {
                                if (validateOperator() && validateFieldTwoOption() && validateAccountNumber() && validateMobileNumber() && validateAmount())
                                {
                                    requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,"",fieldTwoCode);
                                }
                            }
                            else if (fieldTwoTextbox)
                            {
                                if (validateOperator() && validateFieldTwoText() && validateAccountNumber() && validateMobileNumber() && validateAmount())
                                {
                                    requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,"",fieldTwoEditText.getText().toString().trim());
                                }
                            }
                        }
                        else
                        {
                            if (validateAccountNumber() && validateMobileNumber() && validateAmount() &&validateOperator())
                            {
                                requestRecharge(accountNumberEditText.getText().toString().trim()+"|"+mobileEditText.getText().toString().trim(),amountEditText.getText().toString().trim(),operatorCode,"","");
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // Resets the visible entries and rebuilds the operator spinner; no request is sent
                // and any shown bill details are left as they are.
                case R.id.cancel:
                    accountNumberEditText.setText("");
                    amountEditText.setText("");
                    mobileEditText.setText("");
                    loadOperators();
                    break;
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
}
