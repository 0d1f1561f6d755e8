/*
 * Shows the signed-in user's profile, prefilled from SessionManager2, and lets the user edit first
 * name, last name, email and date of birth before sending them to the server. A click on the
 * update button runs the field checks in order. If all pass, it sends the update request with this
 * activity as listener, so the reply arrives in onOpcodeUpdate. An "UPDATE" reply starts a second
 * request through LoginHandler, and a "SUCCESS" reply refills the form from the session and
 * notifies the shared RechargeCallback. The progress dialog shown on submit is hidden at the start
 * of onOpcodeUpdate.
 */
package com.jalrano.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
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
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.OperatorLookup;
import unnamed.OpcodeListener;
import unnamed.RechargeCallback;
import unnamed.SessionManager2;
import unnamed.UpdateStatusRequest;

public class MainProfileActivity extends BaseActivity implements OpcodeListener,View.OnClickListener {
    private static final String TAG = MainProfileActivity.class.getSimpleName();
    Context context;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;

    private ProgressDialog progressDialog;
    private SessionManager2 userSession;

    private EditText usernameInput;
    private EditText numberInput;
    private EditText emailInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText dboInput;

    private TextInputLayout usernameLayout;
    private TextInputLayout numberLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout dboLayout;
    /**
     * Set to this activity in onCreate; both request helpers report their replies back through it.
     */
    OpcodeListener callback;
    /**
     * Taken from the static AppConstants.primaryList in onCreate, so it may be null;
     * onOpcodeUpdate checks it before calling.
     */
    RechargeCallback updateListener;

    /**
     * Used only by validateDob for its last check.
     */
    private OperatorLookup dateValidator;

    /**
     * The soft keyboard is forced visible only when the view actually took focus; this overrides
     * the always-hidden mode set in onCreate.
     */
    private void requestFocusOn(final View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
   //validate email
    private boolean validateEmail() {
        // Trimmed first, so surrounding spaces neither fail the pattern nor get sent.
        String email = emailInput.getText().toString().trim();
        boolean success=false;
        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.err_v_msg_email));
            requestFocusOn(emailInput);
        } else {
            // Turning the error off clears a message left by an earlier failed attempt.
            emailLayout.setErrorEnabled(false);
            success=true;
        }
        return success;
    }
    //first name
    private boolean validateFirstName() {
        boolean success=false;
        // Because the text is trimmed, whitespace alone counts as empty; any single visible
        // character passes.
        if(firstNameInput.getText().toString().trim().length() < 1)
        {
            firstNameLayout.setError(getString(R.string.err_msg_firsttname));
            requestFocusOn(firstNameInput);
        }
        else
        {
            firstNameLayout.setErrorEnabled(false);
            success=true;
        }
        return success;
    }
    //last name
    private boolean validateLastName() {
        boolean success=false;
        if(lastNameInput.getText().toString().trim().length() < 1)
        {
            lastNameLayout.setError(getString(R.string.err_msg_lastname));
            requestFocusOn(lastNameInput);
        }
        else
        {
            lastNameLayout.setErrorEnabled(false);
            success=true;
        }
        return success;
    }
    //dob
    private boolean validateDob() {
        boolean success=false;
        // Three checks in order: empty, then ten characters or fewer after trimming... rather nine
        // or fewer, then dateValidator. For example, a nine-character value stops at the second
        // check, while a ten-character value goes on to isValidDate. The last two checks share one
        // message.
        if(dboInput.getText().toString().trim().length() < 1)
        {
            dboLayout.setError(getString(R.string.err_msg_date));
            requestFocusOn(dboInput);
        }
        else if(dboInput.getText().toString().trim().length() <= 9)
        {
            dboLayout.setError(getString(R.string.err_msg_datedob));
            requestFocusOn(dboInput);
        }
        else if(!dateValidator.isValidDate(dboInput.getText().toString().trim()))
        {
            dboLayout.setError(getString(R.string.err_msg_datedob));
            requestFocusOn(dboInput);
        }
        else
        {
            dboLayout.setErrorEnabled(false);
            success=true;
        }
        return success;
    }
    //submit request
    private void submitUpdate()
    {
        // Any exception here is reported to Firebase Crash and logged only when AppConstants.DEBUG
        // is set; the user sees nothing.
        try {
            if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                // The dialog was made non-cancelable in onCreate, so it stays up until
                // onOpcodeUpdate hides it.
                progressDialog.setMessage(AppConstants.MSG_PLEASE_WAIT);
                showProgress();
                Map<String,String> params = new HashMap<>();
                // The mobile number comes from the session, not from the read-only number field.
                params.put(AppConstants.KEY_MOBILE,userSession.getMobile());
                params.put(AppConstants.KEY_FIRST_NAME,firstNameInput.getText().toString().trim());
                params.put(AppConstants.KEY_LAST_NAME,lastNameInput.getText().toString().trim());
                params.put(AppConstants.KEY_EMAIL,emailInput.getText().toString().trim());
                params.put(AppConstants.KEY_DOB,dboInput.getText().toString().trim());
                params.put(AppConstants.KEY_SOURCE, AppConstants.VALUE_SOURCE_APP);
                UpdateStatusRequest updateStatusRequest = UpdateStatusRequest.getInstance(getApplicationContext());
                // The reply comes back through callback, which is this activity.
                updateStatusRequest.sendRequest(callback, AppConstants.ACTION_UPDATE_PROFILE,params);
            }
            else
            {
                // When offline, no request is sent and the progress dialog is never shown.
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            if(AppConstants.DEBUG) {
                Log.e(TAG,e.toString());
            }
        }
    }


    /**
     * Called after an "UPDATE" reply. It sends the stored user id, pin, token and device id
     * through LoginHandler with ACTION_LOGIN, again with this activity as listener, so its reply
     * also lands in onOpcodeUpdate. No progress dialog is shown for this request. Failures are
     * reported to Firebase Crash but not written to the log.
     */
    private void sendProfileUpdate() {
        try {
            if(NetworkUtils.isNetworkAvailable(context))
            {
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.keyUserId, userSession.getUserId());
                params.put(AppConstants.KEY_PIN, userSession.getPin());
                params.put(AppConstants.KEY_TOKEN, userSession.getToken());
                params.put(AppConstants.KEY_DEVICE_ID, userSession.getDeviceId());
                params.put(AppConstants.KEY_SOURCE,AppConstants.VALUE_SOURCE_APP);
                LoginHandler.getInstance(context).requestLogin(callback,
                        userSession.getUserId(),
                        userSession.getPin(), true,
                        AppConstants.ACTION_LOGIN,params);
            }
            else
            {
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Both guards make showing and hiding safe to call when the dialog is already in that state.
     */
    private void showProgress()
    {
        if(!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress()
    {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onOpcodeUpdate(String status, String response) {
        //response back from server
        try {
            // Hidden before any branch, so the non-cancelable dialog never outlives a reply.
            hideProgress();
            if(status.equals("UPDATE"))
            {
                // The follow-up request is sent first, then a dialog shows the server's text
                // unchanged.
                sendProfileUpdate();
                MessageDialog dialog = new MessageDialog(context,2);
                dialog.setTitleText(getString(R.string.success));
                dialog.setContentText(response);
                dialog.show();
            }
            else if(status.equals("SUCCESS"))
            {
                // Refills the editable fields from the session, so the values the session now
                // holds replace what the user typed.
                emailInput.setText(userSession.getEmail());
                firstNameInput.setText(userSession.getFirstName());
                lastNameInput.setText(userSession.getLastName());
                dboInput.setText(userSession.getDob());
                if(updateListener != null) {
                    // The two trailing strings are fixed arguments; what they select lies in the
                    // RechargeCallback implementation.
                    updateListener.onRechargeResult(userSession,null,"1","2");
                }
            }
            else if(status.equals("FAILED"))
            {
                MessageDialog dialog = new MessageDialog(context,1);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            }
            else if(status.equals("ERROR"))
            {
                // "ERROR" and any unknown status show the same dialog with the server's text;
                // "FAILED" differs only in the dialog type number passed.
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            }else {
                MessageDialog dialog = new MessageDialog(context,3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            }
        }catch (Exception e){
            // Also reached when status is null, because equals is called on it; the failure is
            // only reported.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            //button update click
            case R.id.btn_reg:
                // The && chain stops at the first failing check, so only that field shows an error
                // and takes focus; fields after it keep whatever error state they already had.
                if (validateFirstName() && validateLastName()
                        && validateEmail() && validateDob()) {
                    submitUpdate();
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard is hidden on entry; requestFocusOn switches it to always visible when a
        // check fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_mainprofile);
        context = this;
        callback = this;
        updateListener = AppConstants.primaryList;
        userSession = new SessionManager2(getApplicationContext());
        dateValidator = new OperatorLookup(getApplicationContext());
        // Created once here and reused for every submit.
        progressDialog =new ProgressDialog(this);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);
        dboLayout = (TextInputLayout) findViewById(R.id.input_layout_dbo);
        usernameInput = (EditText) findViewById(R.id.input_username);
        // Username and number are shown but disabled, and submitUpdate never reads them.
        usernameInput.setEnabled(false);
        usernameInput.setCursorVisible(false);
        usernameInput.setText(userSession.getUserId());
        numberInput = (EditText) findViewById(R.id.input_number);
        numberInput.setCursorVisible(false);
        numberInput.setEnabled(false);
        numberInput.setText(userSession.getUserId());
        emailInput = (EditText) findViewById(R.id.input_email);
        emailInput.setText(userSession.getEmail());
        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameInput.setText(userSession.getFirstName());
        lastNameInput = (EditText) findViewById(R.id.input_last);
        lastNameInput.setText(userSession.getLastName());
        dboInput = (EditText) findViewById(R.id.input_dbo);
        dboInput.setText(userSession.getDob());
        // The only id handled by onClick.
        findViewById(R.id.btn_reg).setOnClickListener(this);


    }
}
