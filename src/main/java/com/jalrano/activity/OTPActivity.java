/*
 * Verifies a one-time password. onCreate starts a one-second Timer that copies an OTP from the
 * shared AppState.otpStore into the input as soon as one appears. Pressing the button stops that
 * polling, checks that the input is non-empty and sends it with the stored user id, pin and token.
 * The reply arrives in onOpcodeUpdate. On "SUCCESS" it opens ProfileActivity when profile and KYC
 * are both required and an Aadhaar or PAN number is empty, and CustomActivity otherwise. The Timer
 * is canceled on back, on destroy and on submit.
 */
package com.jalrano.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppState;
import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.LoginRequest;
import unnamed.MessageDialog;
import unnamed.OperatorLookup;
import unnamed.OpcodeListener;
import unnamed.SessionManager2;

public class OTPActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {
    private static final String TAG = OTPActivity.class.getSimpleName();
    Context context;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;

    private EditText otpInput;

    private TextInputLayout otpLayout;

    private ProgressDialog progressDialog;
    /**
     * A java.util.Timer that has been canceled accepts no new tasks, so startOtpPolling only works
     * before the first cancel; a later call throws and is caught there.
     */
    private Timer pollTimer = new Timer();
    private SessionManager2 userSession;
    OpcodeListener callback;

    private OperatorLookup dateValidator;

    private void requestFocusOn(final View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateOtp() {
        try {
            // Trimmed, so whitespace alone counts as empty.
            if (otpInput.getText().toString().trim().length() < 1) {
                otpLayout.setError(getString(R.string.err_msg_otp));
                requestFocusOn(otpInput);
                return false;
            } else {
                otpLayout.setErrorEnabled(false);
                return true;
            }
        }catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        // Reached only when the check above throws; the input is then treated as invalid.
        return false;
    }

    private void submitOtp() {
        try{
            if(NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                // The dialog is non-cancelable and stays up until onOpcodeUpdate hides it.
                progressDialog.setMessage("Otp verification...");
                showProgress();
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.keyUserId,userSession.getUserId());
                params.put(AppConstants.KEY_PIN,userSession.getPin());
                params.put(AppConstants.KEY_TOKEN,userSession.getToken());
                // The OTP is taken trimmed from the field, whether typed or filled in by polling.
                params.put(AppConstants.KEY_OTP,otpInput.getText().toString().trim());
                params.put(AppConstants.KEY_SOURCE, AppConstants.VALUE_SOURCE_APP);
                LoginRequest.getInstance(getApplicationContext()).send(callback, AppConstants.ACTION_VERIFY_OTP,params);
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
            FirebaseCrash.log(OTPActivity.TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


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
        try {
            // Hidden first, so the non-cancelable dialog goes away whatever the status.
            hideProgress();
            if (status.equals("SUCCESS")) {
                // Both flags are compared with the string "true"; any other value, such as
                // "false", leads straight to CustomActivity.
                if (userSession.getProfileRequired().equals("true") && userSession.getKycRequired().equals("true") ) {
                    // Either number being empty opens the profile screen; only when both are
                    // non-empty does the flow go to CustomActivity.
                    if (userSession.getAadhaarNumber().equals("") || !(userSession.getAadhaarNumber().length() >= 1) || !(userSession.getPanNumber().length() >= 1) || userSession.getPanNumber().equals("")) {
                        Intent i = new Intent(context, ProfileActivity.class);
                        i.putExtra(AppConstants.EXTRA_PROFILE_REQUIRED, true);
                        ((Activity) context).startActivity(i);
                        // This screen is finished before the transition animation is set for the
                        // switch to ProfileActivity.
                        finish();
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else {
                        startActivity(new Intent(this, CustomActivity.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(this, CustomActivity.class));
                    finish();
                }
            } else if (status.equals("FAILED")) {
                MessageDialog dialog = new MessageDialog(context, 1);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            } else if (status.equals("ERROR")) {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(response);
                dialog.show();
            } else {
                // An unknown status shows a fixed server message rather than the response text.
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.server));
                dialog.show();
            }
        }catch (Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    public void startOtpPolling()
    {
        try {
            // Created on the calling thread; from onCreate that is the main thread, so work posted
            // to it may touch views.
            final Handler handler = new Handler();
            TimerTask otpPoll = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so the view update is posted to
                    // the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Polling stops once the store holds a value other than null or
                                // "1"; until then the check repeats every second.
                                if (AppState.otpStore.getOtp() != null && !AppState.otpStore.getOtp().equals("1")) {
                                    otpInput.setText(AppState.otpStore.getOtp());
                                    otpInput.setSelection(otpInput.getText().length());
                                    // Canceled after the first fill, so later changes to otpStore
                                    // don't overwrite what the user sees or edits.
                                    pollTimer.cancel();
                                }
                            }catch (Exception e)
                            {
                                // Any failure stops polling for good, because a canceled Timer
                                // cannot be restarted.
                                pollTimer.cancel();
                                FirebaseCrash.log(TAG);
                                FirebaseCrash.report(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // The first run is immediate, then one runs every 1000 ms.
            pollTimer.schedule(otpPoll, 0, 1000);
        }catch (Exception e)
        {
            pollTimer.cancel();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Polling is stopped before the screen closes through finish.
        pollTimer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel may be called repeatedly, so cancelling again after a back press or a
        // submit has no further effect.
        pollTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_otp:
                    if (validateOtp()) {
                        // Stopping polling first keeps a late poll from replacing the value being
                        // submitted.
                        pollTimer.cancel();
                        submitOtp();
                    }
                    break;
            }
        }catch (Exception e){
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the keyboard starts hidden; requestFocusOn shows it when
        // the field is empty on submit.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        context = this;
        callback = this;
        userSession = new SessionManager2(getApplicationContext());
        dateValidator = new OperatorLookup(getApplicationContext());
        progressDialog =new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Called before otpInput is looked up below. This works because the first poll's Runnable
        // is posted to the main thread and runs only after onCreate returns.
        startOtpPolling();

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.otp));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // onBackPressed cancels again, which has no further effect.
                pollTimer.cancel();
                onBackPressed();
            }
        });
        otpLayout = (TextInputLayout) findViewById(R.id.input_layout_otp);
        otpInput = (EditText) findViewById(R.id.input_otp);

        findViewById(R.id.btn_otp).setOnClickListener(this);
        // The toolbar's id matches no case in onClick, so these clicks do nothing.
        findViewById(R.id.toolbar).setOnClickListener(this);

    }
}
