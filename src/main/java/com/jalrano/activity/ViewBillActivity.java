/*
 * Looks up an electricity bill for an account number and operator chosen by the user, and shows
 * the result in a dialog. onCreate builds the form and fills the operator spinner from the shared
 * AppState.operatorList, and choosing an item resolves the operator code through OperatorLookup.
 * Pressing view_bill validates the account number and then the operator, posts the lookup through
 * the BillListRequest singleton and resets the form at once. The reply comes back through
 * onOpcodeUpdate, which reads the first entry of the shared AppState.billList to fill the dialog.
 */
package com.jalrano.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.OpcodeListener;
import unnamed.NetworkUtils;
import unnamed.OperatorItem2;
import unnamed.BillListRequest;
import unnamed.AppState;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.OperatorAdapter;
import unnamed.SessionManager2;
import unnamed.AppConstants;
import unnamed.OperatorLookup;

public class ViewBillActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {
    public static final String TAG = ViewBillActivity.class.getSimpleName();
    Context context;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout accountNumberLayout;
    private EditText accountNumberField;
    private Spinner operatorSpinner;
    private ArrayList<OperatorItem2> operators;
    /**
     * Placeholder put at index 0 of the spinner; validateOperator rejects a selection whose name
     * equals this text.
     */
    private String defaultOperatorLabel = "--Select Operator--";
    /**
     * Service type passed with the operator name when the spinner listener looks up the operator
     * code.
     */
    private String serviceType = "Electricity";
    /**
     * Set only by the spinner's selection listener, together with selectedOperatorCode, which is
     * the value fetchBill posts.
     */
    private String selectedOperator;
    private String selectedOperatorCode;
    private ProgressDialog progressDialog;
    private SessionManager2 sessionHelper;
    private OperatorLookup billHelper;
    /**
     * This activity, set in onCreate, so that BillListRequest replies arrive in onOpcodeUpdate.
     */
    private OpcodeListener listener;

    /**
     * Asks the window to show the keyboard only if the view actually took focus.
     */
    private void focusAndShowKeyboard(final View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Sends the lookup with the token, account number and operator code plus three fixed default
     * parameters. The result comes back later to onOpcodeUpdate, which hides the progress dialog
     * shown here. Offline, no request is sent and no progress dialog appears.
     */
    private void fetchBill(String accountNumber, String selectedOperatorCode) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> postParam = new HashMap<String, String>();
                postParam.put(AppConstants.keyApiToken, sessionHelper.getToken());
                postParam.put(AppConstants.KEY_ACCOUNT_NUMBER, accountNumber);
                postParam.put(AppConstants.KEY_OPERATOR_CODE, selectedOperatorCode);
                postParam.put(AppConstants.KEY_BILL_PARAM, AppConstants.DEFAULT_PARAM_VALUE);
                postParam.put(AppConstants.KEY_BILL_SUB_PARAM, AppConstants.DEFAULT_PARAM_VALUE);
                postParam.put(AppConstants.KEY_DEFAULT_PARAM, AppConstants.DEFAULT_PARAM_VALUE);
                BillListRequest.getInstance(context).sendRequest(listener, AppConstants.URL_VIEW_BILL, postParam);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for an account number that isn't blank. Input of "   " trims to an empty
     * string, so the layout shows the error and the field takes focus with the keyboard up; a
     * valid entry turns the error display off.
     */
    private boolean validateAccountNumber() {
        boolean ret = false;
        try {
            if (accountNumberField.getText().toString().trim().length() < 1) {
                accountNumberLayout
                        .setError(getString(R.string.err_msg_account_number));
                focusAndShowKeyboard(accountNumberField);
            } else {
                accountNumberLayout.setErrorEnabled(false);
                ret = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns false and shows a message while the placeholder is selected. Before the spinner has
     * reported any selection, selectedOperator is null; the exception that follows is caught and
     * reported, and false is returned.
     */
    private boolean validateOperator() {
        boolean ret = false;
        try {
            if (selectedOperator.equals("--Select Operator--")) {
                new MessageDialog(context, 3)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.select_op)).show();
            } else {
                ret = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return ret;
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the spinner list: the placeholder at index 0, then, in list order, each operator
     * from AppState.operatorList whose service type is "Electricity" and whose enabled flag is the
     * string "true".
     */
    private void loadOperators() {
        try {
            if (AppState.operatorList != null && AppState.operatorList.size() > 0) {
                operators = new ArrayList<OperatorItem2>();
                operators.add(0, new OperatorItem2(defaultOperatorLabel, ""));
                // j always equals operators.size(), so each add(j, …) appends. With four shared
                // operators of which two are enabled electricity ones, the list ends with three
                // items, and the second and third are those two.
                for (int i = 0, j = 1; i < AppState.operatorList.size(); i++) {
                    if (AppState.operatorList.get(i).getServiceType().equals("Electricity")
                            && AppState.operatorList.get(i).getEnabled().equals("true")) {
                        operators.add(j, new OperatorItem2(AppState.operatorList
                                .get(i).getName(), AppState.operatorList
                                .get(i).getIcon()));
                        j++;
                    }
                }
                // A fresh adapter replaces the spinner's contents on each call, which is how
                // cancel and a sent lookup put the selection back on the first item.
                OperatorAdapter opAdapter = new OperatorAdapter(this, R.id.txt, operators);
                operatorSpinner.setAdapter(opAdapter);
            } else {
                operators = new ArrayList<OperatorItem2>();
                operators.add(0, new OperatorItem2(defaultOperatorLabel, ""));
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Receives the BillListRequest reply and hides the progress dialog first. For "BILL", a result
     * of "true" means bill data sits in AppState.billList, and anything else shows a
     * failed/no-data message. "ERROR" shows the text in result, and any other opcode shows a
     * generic server message.
     */
    @Override
    public void onOpcodeUpdate(final String opcode, final String result) {
        try {
            hideProgress();
            if (opcode.equals("BILL")) {
                try {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.abc_android_v13_dialog);
                    // A transparent background and wrap-content size let the inflated layout's own
                    // background and dimensions show.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The back button dismisses the dialog, while setCanceledOnTouchOutside(false)
                    // below stops a tap outside from doing so.
                    dialog.setCancelable(true);
                    if (result.equals("true")) {
                        // Full details need all four fields of the first bill to be non-null; an
                        // empty billList throws here, and the inner handler catches it.
                        if (AppState.billList != null && AppState.billList.get(0)
                                .getBillAmount() != null && AppState.billList.get(0)
                                .getBillStatus() != null && AppState.billList.get(0)
                                .getAcceptPayment() != null && AppState.billList.get(0)
                                .getAcceptPartPayment() != null) {
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                            TextView mAmount = (TextView) dialog.findViewById(R.id.bill_amt);
                            // Each value ends with a newline to space the rows of the dialog.
                            mAmount.setText("Bill Amount : ₹ " + AppState.billList.get(0)
                                    .getBillAmount() + "\n");
                            TextView mStatus = (TextView) dialog.findViewById(R.id.bill_status);
                            mStatus.setText(AppState.billList.get(0)
                                    .getBillStatus() + "\n");
                            TextView mAcceptPayment = (TextView) dialog.findViewById(R.id.accept_payment);
                            mAcceptPayment.setText("Accept Payment" + "\n" + AppState.billList.get(0)
                                    .getAcceptPayment() + "\n");
                            TextView mAcceptPartPayment = (TextView) dialog.findViewById(R.id.accept_part_payment);
                            mAcceptPartPayment.setText("Accept Part Payment\n" + AppState.billList.get(0)
                                    .getAcceptPartPayment() + "\n");
                            Button confirmbtn = (Button) dialog.findViewById(R.id.confirm_button);
                            confirmbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View src) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            // Fallback that shows the status alone; when the status is null too,
                            // the dialog is built but never shown.
                            if (AppState.billList != null && AppState.billList.get(0)
                                    .getBillStatus() != null) {
                                dialog.show();
                                dialog.setCanceledOnTouchOutside(false);
                                TextView mStatus = (TextView) dialog.findViewById(R.id.bill_status);
                                mStatus.setText(AppState.billList.get(0).getBillStatus());
                                Button confirmbtn = (Button) dialog.findViewById(R.id.confirm_button);
                                confirmbtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View src) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    } else {
                        new MessageDialog(context, 3)
                                .setTitleText(context.getResources().getString(R.string.failed))
                                .setContentText(context.getResources().getString(R.string.no_data)).show();
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            } else if (opcode.equals("ERROR")) {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(result).show();
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * cancel clears the field and reloads the operators. For view_bill, the account number is
     * checked before the operator and && stops at the first failure, so only one complaint shows
     * at a time.
     */
    @Override
    public void onClick(final View src) {
        try {
            switch (src.getId()) {
                case R.id.cancel:
                    accountNumberField.setText("");
                    loadOperators();
                    break;
                case R.id.view_bill:
                    try {
                        if (validateAccountNumber() && validateOperator()) {
                            fetchBill(accountNumberField.getText()
                                    .toString()
                                    .trim(), selectedOperatorCode);
                            // The form is reset right after the request is sent, not when the
                            // reply arrives, so the field and spinner are cleared even if the
                            // lookup fails.
                            accountNumberField.setText("");
                            loadOperators();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Creates the session helper and progress dialog before any click can reach fetchBill, and
     * fills the spinner through loadOperators before attaching the selection listener.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_viewbill);
        context = this;
        listener = this;
        sessionHelper = new SessionManager2(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_VIEW_BILL);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard before leaving, in case the account field had raised
                        // it.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        onBackPressed();
                    }
                });
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        accountNumberLayout = (TextInputLayout) findViewById(R.id.input_layout_accountnumber);
        accountNumberField = (EditText) findViewById(R.id.input_accountnumber);
        operatorSpinner = (Spinner) findViewById(R.id.operator);
        loadOperators();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Records the chosen item's name and resolves its operator code; for the placeholder
            // the name is the placeholder text, which validateOperator then rejects.
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {
                try {
                    selectedOperator = operators.get(position)
                            .getName();
                    // The lookup methods are static; billHelper is only used as the qualifier
                    if (operators != null) {
                        selectedOperatorCode = billHelper.getOperatorCode(context, selectedOperator, serviceType);
                    } else {
                        selectedOperatorCode = billHelper.getOperatorCode(context, selectedOperator);
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        findViewById(R.id.view_bill).setOnClickListener(this);
    }
}
