/*
 * Lets the signed-in user send free-text feedback under a category picked from a spinner. A submit
 * click checks the text and then the category. It then sends one request with the user id,
 * category, text and source, and shows a modal progress dialog. The reply comes back through
 * onOpcodeUpdate, which hides the dialog and shows a message built from the server's description.
 */
package com.jalrano.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActionStatusRequest;
import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;

/**
 * The activity is its own click handler and request listener. onCreate stores this in
 * responseListener for submitFeedback to pass on.
 */
public class FeedbackActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    public static final String TAG = FeedbackActivity.class.getSimpleName();
    Context context;
    OpcodeListener responseListener;
    private Toolbar toolbar;
    private TextInputLayout textLayout;
    private EditText textField;
    private Spinner categorySpinner;
    /**
     * Holds the spinner's current item text. It is null until the spinner reports a selection.
     */
    private String selectedCategory;
    private SessionManager2 session;
    private ProgressDialog progressDialog;

    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Without a network, only the message dialog is shown, so no progress dialog is left open.
     */
    private void submitFeedback(String category, String text) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.loadingMessage);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.userIdKey, session.getUserId());
                params.put(AppConstants.categoryKey, category);
                params.put(AppConstants.textKey, text);
                params.put(AppConstants.sourceKey, AppConstants.sourceValue);
                // The request is built with the application context, and its reply goes to
                // responseListener, which is this activity.
                ActionStatusRequest.getInstance(getApplicationContext()).send(responseListener, AppConstants.feedbackEndpoint, params);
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

    private boolean validateText() {
        try {
            // Whitespace-only text counts as empty, because the text is trimmed before the length
            // check.
            if (textField.getText().toString().trim().length() < 1) {
                textLayout.setError(getString(R.string.err_msg_text));
                requestFocusWithKeyboard(textField);
            } else {
                textLayout.setErrorEnabled(false);
                return true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
            return true;
        }
        return false;
    }

    private boolean validateCategory() {
        try {
            // The placeholder text blocks a send. If no selection has arrived yet,
            // selectedCategory is null and the call throws. The catch then reports the exception
            // and falls through to return false.
            if (selectedCategory.equals("Select Feedback Category")) {
                new MessageDialog(context, 3)
                        .setTitleText(context.getResources().getString(R.string.oops))
                        .setContentText(context.getResources().getString(R.string.select_feed))
                        .show();
            } else {
                return true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return false;
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onOpcodeUpdate(String opcode, String desc) {
        try {
            hideProgress();
            // The progress dialog is hidden before branching, so every reply, including unknown
            // opcodes, releases the non-cancelable dialog.
            if (opcode.equals("SUCCESS")) {
                // Only a success clears the field, so the same text can be sent again after a
                // failure.
                textField.setText("");
                new MessageDialog(context, 2)
                        .setTitleText(getString(R.string.success))
                        .setContentText(desc)
                        .show();
            } else if (opcode.equals("FAILED")) {
                new MessageDialog(context, 1)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(desc)
                        .show();
            } else if (opcode.equals("ERROR")) {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(desc)
                        .show();
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(desc)
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                try {
                    // Text is checked before category. The field is cleared once the server has
                    // taken the feedback, so a failed send keeps the typed text.
                    if (validateText() && validateCategory()) {
                        submitFeedback(selectedCategory, textField.getText().toString().trim());
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_feedback);
        context = this;
        responseListener = this;

        session = new SessionManager2(getApplicationContext());
        // The dialog is non-cancelable, so the user cannot dismiss it while a request is pending.
        // Only hideProgress in onOpcodeUpdate closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.feedbackTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textLayout = (TextInputLayout) findViewById(R.id.input_layout_text);
        textField = (EditText) findViewById(R.id.input_text);
        categorySpinner = (Spinner) findViewById(R.id.feedback);
        // Every selection, including the placeholder, overwrites selectedCategory.
        // validateCategory is the check that rejects the placeholder.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    selectedCategory = categorySpinner.getSelectedItem().toString();
                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }
}
