/*
 * Collects a one-time code typed by the user and submits it through OtcRequest, together with the
 * mobile number, reference id and request id taken from the launching intent's extras. A second
 * button asks ResendOtpRequest for a new code instead. Both requests pass the activity itself as
 * the listener and show a non-cancellable progress dialog. onOpcodeUpdate hides that dialog and
 * shows the outcome. onCreate must run before any click, because it builds the session, progress
 * dialog, views, context and listener that the other methods read.
 */
package com.jalrano.spdmr.sptransfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.OtcRequest;
import unnamed.ResendOtpRequest;
import unnamed.SessionManager2;

public class SPOTCActivity extends BaseActivity implements OpcodeListener,
		View.OnClickListener {

	private static final String TAG = SPOTCActivity.class.getSimpleName();
	private Toolbar toolbar;
	private CoordinatorLayout coordinatorLayout;
	private SessionManager2 userSession;
	private ProgressDialog progressDialog;
	private EditText otcInput;
	private TextInputLayout otcInputLayout;
	/**
	 * mobileNumber and referenceId stay null unless the intent carries those extras. requestId
	 * starts as "", but onCreate overwrites it with whatever Bundle.get returns, which is null
	 * when the extra is absent.
	 */
	String mobileNumber;
	String referenceId;
	String requestId = "";
	Context context;
	/**
	 * Set to this in onCreate, so request results come back to onOpcodeUpdate below.
	 */
	OpcodeListener listener;

	/**
	 * The soft input mode is switched to always visible only when the view actually takes focus;
	 * onCreate starts with the keyboard hidden.
	 */
	private void focusAndShowKeyboard(View v) {
		if (v.requestFocus()) {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Runs only after validateOtcInput passed. When offline, no request is built and no progress
	 * is shown. Any exception is logged to crash reporting and swallowed, so the caller never sees
	 * it.
	 */
	private void sendOtc(String otc) {
		try {
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				progressDialog.setMessage("Otc verification...");
				showProgress();
				Map<String, String> inputMap = new HashMap<>();
				inputMap.put(AppConstants.SESSION_ID_KEY,
						userSession.getToken());
				// The transaction id is "d" followed by the current millisecond count, e.g. "d" +
				// 1234567 gives "d1234567"; two sends in the same millisecond would carry the same
				// id.
				inputMap.put(AppConstants.TRANSACTION_ID_KEY, "d"
						+ System.currentTimeMillis());
				inputMap.put(AppConstants.MOBILE_KEY, mobileNumber);
				inputMap.put(AppConstants.OTC_KEY, otc);
				inputMap.put(AppConstants.REFERENCE_ID_KEY, referenceId);
				inputMap.put(AppConstants.REQUEST_ID_KEY, requestId);
				inputMap.put(AppConstants.CHANNEL_KEY,
						AppConstants.CHANNEL_VALUE);
				// The reply arrives asynchronously through listener.onOpcodeUpdate, which is what
				// hides the progress dialog shown above.
				OtcRequest.getInstance(getApplicationContext()).send(listener,
						AppConstants.OTC_OPCODE, inputMap);
			} else {
				MessageDialog messageDialog = new MessageDialog(context, 3);
				messageDialog.setTitleText(getString(R.string.oops))
						.setContentText(getString(R.string.network_conn)).show();
			}
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	/**
	 * Input is trimmed first, so "   " counts as empty and shows the hint as an error. An
	 * exception leaves valid at false, so the code is not sent.
	 */
	private boolean validateOtcInput() {
		boolean valid = false;
		try {
			if (otcInput.getText().toString().trim().length() < 1) {
				otcInputLayout.setError(getString(R.string.hint_otc));
				focusAndShowKeyboard(otcInput);
			} else {
				otcInputLayout.setErrorEnabled(false);
				valid = true;
			}
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
		return valid;
	}

	/**
	 * Sends the same session, transaction, mobile, reference and channel fields as sendOtc, but
	 * without the code or request id.
	 */
	private void resendOtc() {
		try {
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				progressDialog.setMessage("Please wait....");
				showProgress();
				Map<String, String> inputMap = new HashMap<>();
				inputMap.put(AppConstants.SESSION_ID_KEY,
						userSession.getToken());
				inputMap.put(AppConstants.TRANSACTION_ID_KEY, "d"
						+ System.currentTimeMillis());
				inputMap.put(AppConstants.MOBILE_KEY, mobileNumber);
				inputMap.put(AppConstants.REFERENCE_ID_KEY, referenceId);
				inputMap.put(AppConstants.CHANNEL_KEY,
						AppConstants.CHANNEL_VALUE);
				ResendOtpRequest.getInstance(getApplicationContext()).send(
						listener, AppConstants.RESEND_OPCODE, inputMap);
			} else {
				MessageDialog messageDialog = new MessageDialog(context, 3);
				messageDialog.setTitleText(getString(R.string.oops))
						.setContentText(getString(R.string.network_conn)).show();
			}
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}

	}

	/**
	 * The isShowing guards in both helpers make repeated show or hide calls harmless.
	 */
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
	 * responseCode selects the dialog. Only "OTC" closes the screen, and only after the user
	 * confirms. "ERROR" and any unrecognised code produce the same dialog. A null responseCode
	 * throws, and the catch block reports it.
	 */
	@Override
	public void onOpcodeUpdate(String responseCode, String responseMessage) {
		try {
			hideProgress();
			if (responseCode.equals("OTC")) {
				new MessageDialog(context, 2)
						.setTitleText(context.getResources().getString(R.string.good))
						.setContentText(responseMessage)
						.setConfirmText(context.getResources().getString(R.string.ok))
						.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
							@Override
							public void onClick(MessageDialog dialog) {
								// context is this activity, set in onCreate, so the cast finishes
								// this screen.
								dialog.dismiss();
								((Activity) context).finish();
							}
						}).show();
			} else if (responseCode.equals("RESEND")) {
				new MessageDialog(context, 2).setTitleText(
						getString(R.string.success)).setContentText(responseMessage).show();

			} else if (responseCode.equals("FAILED")) {
				new MessageDialog(context, 1)
						.setTitleText(getString(R.string.oops)).setContentText(responseMessage).show();

			} else if (responseCode.equals("ERROR")) {
				new MessageDialog(context, 3).setTitleText(
						getString(R.string.oops)).setContentText(responseMessage).show();

			} else {
				new MessageDialog(context, 3).setTitleText(
						getString(R.string.oops)).setContentText(responseMessage).show();
			}
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// The trimmed text is what gets sent, so leading and trailing spaces are never
			// submitted.
			case R.id.btn_otc:
				if (validateOtcInput()) {
					sendOtc(otcInput.getText().toString().trim());
				}
				break;
			case R.id.re_otc:
				resendOtc();
				break;
			}
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_otc);
		context = this;
		listener = this;
		userSession = new SessionManager2(getApplicationContext());
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.otc));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		otcInputLayout = (TextInputLayout) findViewById(R.id.input_layout_otc);
		otcInput = (EditText) findViewById(R.id.input_otc);

		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				referenceId = (String) extras
						.get(AppConstants.EXTRA_REFERENCE_ID);
				mobileNumber = (String) extras
						.get(AppConstants.EXTRA_MOBILE_NUMBER);
				requestId = (String) extras
						.get(AppConstants.EXTRA_REQUEST_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only these two views route to onClick; any other id falls through the switch.
		findViewById(R.id.btn_otc).setOnClickListener(this);
		findViewById(R.id.re_otc).setOnClickListener(this);
	}
}
