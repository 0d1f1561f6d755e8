/*
 * Lets the user enter a new sender's name, gender, date of birth and pincode, then submits them.
 * onCreate wires the fields, prefills the username with the session mobile and requests existing
 * sender data; the add button runs the validators in order and, if all pass, createSender posts
 * the values. Replies to both requests come back to this activity, as OpcodeListener, through
 * onOpcodeUpdate, which hides the progress dialog and shows a success or error dialog. Each field
 * also has a watcher that revalidates it as the user types, and the date picker writes into the
 * birth field.
 */
package com.jalrano.rbldmr.activity;

import android.support.v7.app.AppCompatDelegate;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.OperatorLookup;
import unnamed.SessionManager2;
import unnamed.SessionRefreshClient;
import unnamed.SrResponseHandler;

/**
 * @Filename: RBLCreateSenderActivity.java
 * This class is used for creating new sender.
 */
public class RBLCreateSenderActivity extends BaseActivity implements OpcodeListener, View.OnClickListener  {
    public static final String TAG = RBLCreateSenderActivity.class.getSimpleName();
    /**
     * Both point at this activity once onCreate runs; the network calls, dialogs and validators
     * use them, so they must be set before fetchSenderData is called.
     */
    Context context;
    OpcodeListener callback;
    Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private EditText usernameInput, firstNameInput, lastNameInput, addressInput, birthInput;
    private TextView usernameError, firstNameError, lastNameError, addressError, birthError;
    private ProgressDialog progressDialog;
    /**
     * Sent as-is; stays MALE until the radio group reports the female button.
     */
    private String gender = "MALE";
    private RadioGroup genderGroup;
    private SessionManager2 session;
    private DatePickerDialog datePicker;
    /**
     * Starting date for the picker. The month is zero-based as DatePickerDialog uses it, so the
     * value 1 opens the picker on 1 February 1980; onDateSet replaces all three with the last
     * pick.
     */
    private int birthDay = 1, birthMonth = 1, birthYear = 1980;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * @param vw :View
     * Method to handle focus of EditText,means EditText sets on that field where is any error occur.
     */
    private void focusAndShowKeyboard(View vw) {
        // The soft-input mode changes only if the view took focus, and it overrides the
        // always-hidden mode set in onCreate.
        if (vw.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows the progress dialog, then sends the session token and id, the given values and the
     * session mobile; the address argument goes under the Pincode key, and the mobile comes from
     * the session, not from the username field. The progress dialog is hidden in onOpcodeUpdate
     * when the reply arrives. Without a network nothing is sent and an error dialog appears
     * instead.
     */
    private void createSender(String fName, String lName, String gen, String dob, String address) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyApiToken, session.getToken());
                params.put("SessionID", session.getSessionId());
                params.put("FirstName", fName);
                params.put("LastName", lName);
                params.put("Gender", gen);
                params.put("DateOfBirth", dob);
                params.put("Mobile", session.getMobile());
                params.put("Pincode", address);
                params.put(AppConstants.KEY_SOURCE, AppConstants.VALUE_SOURCE);
                SrResponseHandler.getInstance(context).sendRequest(callback, AppConstants.URL_CREATE_SENDER, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            // Failures anywhere above are logged under TAG and reported to Firebase Crash instead
            // of being thrown to the caller.
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * @return boolean value.
     * Method to validate username EditText,which is filled by user.
     */
    private boolean validateUsername() {
        try {
            // Two rules on the trimmed text: blank gives the required message, and 1 to 9
            // characters give the second message, so at least 10 are needed; a 9-character entry
            // fails and a 10-character one passes.
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(usernameInput);
                return false;
            }
            if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(R.string.err_v_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        // Reached only when an exception was caught above; the field then counts as invalid.
        return false;
    }

    /**
     * @return boolean value.
     * Method to validate firstname EditText,which is filled by user.
     */
    private boolean validateFirstName() {
        try {
            // Any text that is non-blank after trimming passes.
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameError.setText(getString(R.string.err_msg_first_name));
                firstNameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(firstNameInput);
                return false;
            } else {
                firstNameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        return false;
    }

    /**
     * @return boolean value.
     * Method to validate lastname EditText,which is filled by user.
     */
    private boolean validateLastName() {
        try {
            if (lastNameInput.getText().toString().trim().length() < 1) {
                lastNameError.setText(getString(R.string.err_msg_last_name));
                lastNameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(lastNameInput);
                return false;
            } else {
                lastNameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        return false;
    }

    /**
     * @return boolean value.
     * Method to validate date of birth EditText,which is filled by user.
     */
    private boolean validateBirthDate() {
        try {
            // Blank input is rejected first, so isValidDate never receives an empty string.
            if (birthInput.getText().toString().trim().length() < 1) {
                birthError.setText(getString(R.string.err_msg_dateofbirth));
                birthError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(birthInput);
                return false;
            }
            // Checks that the field is not empty, then that the trimmed text passes
            // OperatorLookup.isValidDate.
            if (!new OperatorLookup(context).isValidDate(birthInput.getText().toString().trim())) {
                birthError.setText(getString(R.string.err_msg_valid_dateofbirth));
                birthError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(birthInput);
                return false;
            } else {
                birthError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        return false;
    }

    /**
     * @return boolean value.
     * Method to validate address EditText,which is filled by user.
     */
    private boolean validateAddress() {
        try {
            // The address only needs non-blank text; createSender later sends it as the pincode.
            if (addressInput.getText().toString().trim().length() < 1) {
                addressError.setText(getString(R.string.err_msg_address));
                addressError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(addressInput);
                return false;
            } else {
                addressError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        return false;
    }

    /**
     * Opens the picker on the stored date. Picking 7 May 1990 arrives as year 1990, monthOfYear 4,
     * day 7, which becomes the string 5/7/1990, is parsed by the Date(String) constructor and is
     * written back in AppConstants.DATE_FORMAT.
     */
    private void showDatePicker() {
        try {
            datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    String dateString = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                    Date date = new Date(dateString);
                    DateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT);
                    // Setting the text fires the birth field's watcher, so the new date is
                    // validated at once.
                    birthInput.setText(dateFormat.format(date));
                    // Puts the cursor after the last character.
                    birthInput.setSelection(birthInput.getText().length());
                    birthYear = year;
                    // Kept zero-based so the next showDatePicker opens on this same date.
                    birthMonth = monthOfYear;
                    birthDay = dayOfMonth;
                }
            }, birthYear, birthMonth, birthDay);
            datePicker.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends only the session token, session id and source, through SessionRefreshClient, without
     * showing the progress dialog. Its reply reaches the same onOpcodeUpdate as createSender's,
     * which branches on the opcode alone.
     */
    private void fetchSenderData() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.keyApiToken, session.getToken());
                params.put("SessionID", session.getSessionId());
                params.put(AppConstants.KEY_SOURCE, AppConstants.VALUE_SOURCE);
                SessionRefreshClient.getInstance(context).sendRequest(callback, AppConstants.URL_FETCH_SENDER, params);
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
     * Method to show progress dialog
     */
    private void showProgress() {
        // The isShowing check keeps a second request from calling show on a dialog that is already
        // up.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Method which hides progressbar
     */
    private void hideProgress() {
        // Dismisses only when showing, so a reply that arrives with no progress dialog up, such as
        // the fetch reply, leaves it untouched.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * @param opcode :Opcode
     * @param msg    :Message
     * Method to update UI,after checking opcode.
     */
    @Override
    public void onOpcodeUpdate(String opcode, String msg) {
        try {
            hideProgress();
            // On SR0 the form fields other than the username are cleared and a success dialog is
            // shown whose confirm button closes the dialog and finishes this activity; context is
            // this activity, so the cast holds.
            if (opcode.equals("SR0")) {
                firstNameInput.setText("");
                lastNameInput.setText("");
                birthInput.setText("");
                addressInput.setText("");
                new MessageDialog(context, 2)
                        .setTitleText(context.getResources().getString(R.string.success))
                        .setContentText(msg)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.dismiss();
                                ((Activity) context).finish();
                            }
                        })
                        .show();
            } else {
                // Any other opcode shows the server message in an error dialog and leaves the form
                // as it was.
                new MessageDialog(context, 3)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(msg).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Handles clicks from the calendar icon and the add button, both registered in
            // onCreate.
            switch (v.getId()) {
                case R.id.calendar:
                    try {
                        showDatePicker();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_add: {
                    try {
                        // The && chain stops at the first failing validator, so only that field
                        // shows its error and takes focus; the fields after it are not checked
                        // until it passes.
                        if (validateUsername() && validateFirstName() && validateLastName() && validateBirthDate() && validateAddress())
                            createSender(firstNameInput.getText().toString().trim(),
                                    lastNameInput.getText().toString().trim(), gender,
                                    birthInput.getText().toString().trim(), addressInput.getText().toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusAndShowKeyboard switches it to always visible on the
        // first validation failure.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_rbl_createsender);
        context = this;
        callback = this;
        // Not cancelable, so the user cannot dismiss it with back while a request is running.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        session = new SessionManager2(getApplicationContext());
        toolbar.setTitle(getResources().getString(R.string.add_sender));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
//        username
        usernameInput = (EditText) findViewById(R.id.input_username);
        // Filled before the watchers are attached further down, so this text does not trigger
        // validation.
        usernameInput.setText(session.getMobile());
        usernameError = (TextView) findViewById(R.id.errorinputUserName);
//        first name
        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameError = (TextView) findViewById(R.id.errorinputFirst);
//        last name
        lastNameInput = (EditText) findViewById(R.id.input_last);
        lastNameError = (TextView) findViewById(R.id.errorinputLast);
//        gender
        genderGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Any id other than the two buttons leaves gender unchanged.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male)
                    gender = "MALE";
                else if (checkedId == R.id.female)
                    gender = "FEMALE";
            }
        });
//        dob
        birthInput = (EditText) findViewById(R.id.input_birth);
        birthError = (TextView) findViewById(R.id.errorinputBirth);

//        address
        addressInput = (EditText) findViewById(R.id.input_address);
        addressError = (TextView) findViewById(R.id.errorinputAddress);
//        calendar
        findViewById(R.id.calendar).setOnClickListener(this);
//        add request button
        findViewById(R.id.btn_add).setOnClickListener(this);

//        Validation
        usernameInput.addTextChangedListener(new FieldValidationWatcher(usernameInput));
        firstNameInput.addTextChangedListener(new FieldValidationWatcher(firstNameInput));
        lastNameInput.addTextChangedListener(new FieldValidationWatcher(lastNameInput));
        birthInput.addTextChangedListener(new FieldValidationWatcher(birthInput));
        addressInput.addTextChangedListener(new FieldValidationWatcher(addressInput));

        // Runs last, after session, callback and views are ready.
        fetchSenderData();
    }

    /**
     * One instance per field. Blank text hides that field's error instead of flagging it, so
     * clearing a field shows no message until submit; non-blank text runs the full validator,
     * which can move focus and force the keyboard open.
     */
    class FieldValidationWatcher implements TextWatcher {
        private View watchedView;

        private FieldValidationWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            try {
                // Dispatches on the id of the view this watcher was built for.
                switch (watchedView.getId()) {
                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty())
                            validateUsername();
                        else
                            usernameError.setVisibility(View.GONE);
                        break;
                    case R.id.input_first:
                        if (!firstNameInput.getText().toString().trim().isEmpty())
                            validateFirstName();
                        else
                            firstNameError.setVisibility(View.GONE);
                        break;
                    case R.id.input_last:
                        if (!lastNameInput.getText().toString().trim().isEmpty())
                            validateLastName();
                        else
                            lastNameError.setVisibility(View.GONE);
                        break;
                    case R.id.input_birth:
                        if (!birthInput.getText().toString().trim().isEmpty())
                            validateBirthDate();
                        else
                            birthError.setVisibility(View.GONE);
                        break;
                    case R.id.input_address:
                        if (!addressInput.getText().toString().trim().isEmpty())
                            validateAddress();
                        else
                            addressError.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }

        /**
         * Only afterTextChanged does any work; this method and onTextChanged are left empty.
         */
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }
}
