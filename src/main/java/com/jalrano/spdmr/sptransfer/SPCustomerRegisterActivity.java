/*
 * Form that registers a customer by number, first name and last name. onCreate prefills the number
 * with the session's mobile number and wires the register button. A tap validates the three fields
 * in order and, if all pass, sends a register request. The reply reaches onOpcodeUpdate. Code "23"
 * moves on to SPOTCActivity; any other code leaves the form open and shows the reply message in a
 * dialog.
 */
package com.jalrano.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.BaseActivity;
import unnamed.GenericStatusRequest;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.OperatorLookup;
import unnamed.SessionManager2;

public class SPCustomerRegisterActivity extends BaseActivity implements OpcodeListener, View.OnClickListener
{
    public static final String logTag = SPCustomerRegisterActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate so the register request reports back to onOpcodeUpdate.
     */
    private OpcodeListener responseListener;
    Context context;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;

    private TextInputLayout customerNoLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;

    private EditText customerNoInput;
    private EditText firstNameInput;
    private EditText lastNameInput;

    private OperatorLookup dataHelper;
    private ProgressDialog progressDialog;
    private SessionManager2 sessionManager;

    /**
     * Only when the view actually takes focus is the window switched to always show the keyboard.
     * That replaces the always-hidden mode set in onCreate for the rest of the screen's life.
     */
    private void requestFocusAndShowKeyboard(View view)
    {
        if (view.requestFocus())
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Without a network connection nothing is sent and a dialog says so. Otherwise the progress
     * dialog stays up until onOpcodeUpdate hides it. The transaction id is "d" plus the current
     * milliseconds, e.g. "d1234567".
     */
    private void registerCustomer(String customerNo, String firstName, String lastName)
    {
        try
        {
            if (NetworkUtils.isNetworkAvailable(context))
            {
                progressDialog.setMessage(AppConstants.MSG_PLEASE_WAIT);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, sessionManager.getUserId());
                params.put(AppConstants.KEY_TXN_ID, "d" + System.currentTimeMillis());
                params.put(AppConstants.keyNumber, customerNo);
                params.put(AppConstants.keyFirstNameDmr, firstName);
                params.put(AppConstants.keyLastNameDmr, lastName);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                GenericStatusRequest.getInstance(context).send(responseListener, AppConstants.OPCODE_REGISTER_CUSTOMER, params);
            }
            else
            {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks only the trimmed length: empty gives one error, 1 to 9 characters another, and 10 or
     * more passes. For example, "98765" fails with the second error and "9876543210" passes.
     */
    private boolean validateCustomerNumber()
    {
        boolean isOk = false;
        try
        {
            if (customerNoInput.getText().toString().trim().length() < 1)
            {
                customerNoLayout.setError(getString(R.string.err_msg_cust_number));
                requestFocusAndShowKeyboard(customerNoInput);
            }
            else if(!(customerNoInput.getText().toString().trim().length() > 9))
            {
                customerNoLayout.setError(getString(R.string.err_msg_cust_numberp));
                requestFocusAndShowKeyboard(customerNoInput);
            }
            else
            {
                // Turning the error off clears the message left by an earlier failed check.
                customerNoLayout.setErrorEnabled(false);
                isOk = true;
            }
        }
        catch (Exception e)
        {
            // An exception leaves isOk false, so registration is not sent.
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Passes any name with at least one character left after trimming; "  " fails, " A " passes.
     */
    private boolean validateFirstName()
    {
        boolean isOk = false;
        try
        {
            if (firstNameInput.getText().toString().trim().length() < 1)
            {
                firstNameLayout.setError(getString(R.string.err_msg_cust_first));
                requestFocusAndShowKeyboard(firstNameInput);
            }
            else
            {
                firstNameLayout.setErrorEnabled(false);
                isOk = true;
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * Same rule as validateFirstName, applied to the last-name field.
     */
    private boolean validateLastName()
    {
        boolean isOk = false;
        try
        {
            if (lastNameInput.getText().toString().trim().length() < 1)
            {
                lastNameLayout.setError(getString(R.string.err_msg_cust_last));
                requestFocusAndShowKeyboard(lastNameInput);
            }
            else
            {
                lastNameLayout.setErrorEnabled(false);
                isOk = true;
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isOk;
    }

    private void showProgress()
    {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress()
    {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onOpcodeUpdate(String opcode, String message)
    {
        try
        {
            // Hidden first on every reply, so the dialog never stays up after the server answers.
            hideProgress();
            // Code "23" opens SPOTCActivity with the message as the reference id and an empty
            // request id. The mobile extra is the typed customer number that was registered.
            // finish() keeps Back from returning to this form.
            if (opcode.equals("23"))
            {
                Intent intent = new Intent(this, SPOTCActivity.class);
                intent.putExtra(AppConstants.EXTRA_REFERENCE_ID, message);
                intent.putExtra(AppConstants.EXTRA_REQUEST_ID, "");
                intent.putExtra(AppConstants.extraMobileNumber, customerNoInput.getText().toString().trim());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            }
            else if(opcode.equals("ERROR"))
            {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
            else
            {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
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
    public void onClick(View v)
    {
        try
        {
            // Only the register button is handled; any other view id falls through and does
            // nothing.
            switch (v.getId())
            {
                case R.id.btn_reg_cust:
                    try
                    {
                        // && short-circuits, so fields are checked in order, and only the first
                        // invalid one gets an error and focus. For example, an empty number leaves
                        // both name fields unchecked.
                        if (validateCustomerNumber() && validateFirstName() && validateLastName())
                        {
                            // The same trimmed values that passed validation are sent.
                            registerCustomer(customerNoInput.getText().toString().trim(), firstNameInput.getText().toString().trim(), lastNameInput.getText().toString().trim());
                        }
                    }
                    catch (Exception e)
                    {
                        FirebaseCrash.log(logTag);
                        FirebaseCrash.report(e);
                        e.printStackTrace();
                    }
                    break;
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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden until a validation error requests focus on a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_customerregister);

        context = this;
        responseListener = this;
        sessionManager = new SessionManager2(getApplicationContext());
        dataHelper = new OperatorLookup(context);

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.customer_reg));
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        // The toolbar's back arrow behaves like the system Back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorabout);
        customerNoLayout = (TextInputLayout) findViewById(R.id.input_layout_customer_no);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);

        customerNoInput = (EditText) findViewById(R.id.input_customer_no);
        firstNameInput = (EditText) findViewById(R.id.input_first);
        lastNameInput = (EditText) findViewById(R.id.input_last);

        // The number starts as the session mobile but can be edited. onOpcodeUpdate reads the
        // field again, so the edited value is what goes to SPOTCActivity.
        customerNoInput.setText(sessionManager.getMobile());

        findViewById(R.id.btn_reg_cust).setOnClickListener(this);
    }
}
