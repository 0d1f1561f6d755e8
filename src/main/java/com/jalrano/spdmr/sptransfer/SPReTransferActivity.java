/*
 * Lets the user resend a transfer to a beneficiary picked from a spinner that is filled from
 * AppState.beneficiaries. onCreate reads a transaction reference and a prefilled amount from the
 * intent and builds the spinner with a placeholder at index 0. The selection listener copies the
 * chosen entry's code, nickname, account number and IFSC into fields that are shown on screen and
 * later sent. Tapping the button checks the selection and the amount, asks for confirmation, then
 * submitRetransfer sends the request with this as listener. onOpcodeUpdate hides progress; on
 * "RETRANS" it sends a login request and shows the returned id, and on the other codes it invokes
 * the two RechargeCallback fields captured from AppConstants when the activity was created.
 */
package com.jalrano.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.RechargeCallback;
import unnamed.RetransferRequest;
import unnamed.SessionManager2;

public class SPReTransferActivity extends BaseActivity implements
		OpcodeListener, View.OnClickListener {
	public static final String TAG = SPReTransferActivity.class.getSimpleName();
	private Toolbar toolbar;
	private CoordinatorLayout coordinatorLayout;
	private EditText amountInput;
	private TextInputLayout amountInputLayout;
	private SessionManager2 userSession;
	private ProgressDialog progressDialog;
	private TextView nameView;
	private Spinner beneficiarySpinner;
	private ArrayList<String> beneficiaryNames;
	/**
	 * Compared against placeholderLabel to tell whether a real beneficiary is selected. It stays
	 * "" until the spinner's selection listener first runs.
	 */
	private String selectedBeneficiaryLabel;
	private String placeholderLabel;
	private String prefillAmount;
	private TextView accountNameView;
	private TextView accountNumberView;
	private TextView ifscView;
	private String beneficiaryName;
	private String accountNumber;
	private String ifscCode;
	/**
	 * Null until a spinner selection supplies it. Choosing the placeholder sets it to "".
	 */
	private String beneficiaryId;
	private String transferRef;
	Context context;
	OpcodeListener listener;
	RechargeCallback primaryCallback;
	RechargeCallback secondaryCallback;

	/**
	 * These defaults make the labels set in onCreate show empty values before any selection.
	 * prefillAmount "0" is what the amount field shows when the intent has no extras.
	 */
	public SPReTransferActivity() {
		beneficiaryName = "";
		accountNumber = "";
		ifscCode = "";
		prefillAmount = "0";
		placeholderLabel = "Select Beneficiary";
		selectedBeneficiaryLabel = "";
	}

	private void focusAndShowKeyboard(View v) {
		if (v.requestFocus()) {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * After the request is sent the method returns, so the network dialog below appears only when
	 * no connection is available. The code parameter carries the beneficiary IFSC.
	 */
	private void submitRetransfer(String mobileNum, String benef_id,
			String utransid, String amount, String code) {

		try {
			if (NetworkUtils.isNetworkAvailable(context)) {
				progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
				showProgress();
				Map<String, String> map = new HashMap<String, String>();
				map.put(AppConstants.SESSION_ID_KEY,
						this.userSession.getToken());
				map.put(AppConstants.TRANSACTION_ID_KEY,
						"d" + System.currentTimeMillis());
				map.put(AppConstants.MOBILE_KEY, mobileNum);
				map.put(AppConstants.BENEFICIARY_ID_KEY, benef_id);
				map.put(AppConstants.TRANSFER_REF_KEY, utransid);
				map.put(AppConstants.AMOUNT_KEY, amount);
				map.put(AppConstants.keyBeneficiaryIfsc, code);
				map.put(AppConstants.CHANNEL_KEY, AppConstants.CHANNEL_VALUE);
				RetransferRequest.getInstance(context).send(this.listener,
						AppConstants.RETRANSFER_OPCODE, map);
				return;
			}

			new MessageDialog(context, 3).setTitleText(
					context.getString(R.string.oops)).setContentText(
					context.getString(R.string.network_conn)).show();
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	/**
	 * If the selection listener has not run yet, the label is still "" and passes this check; the
	 * null test on beneficiaryId in onClick covers that case.
	 */
	private boolean validateBeneficiary() {
		boolean valid = false;
		try {
			if (selectedBeneficiaryLabel.equals(placeholderLabel)) {
				MessageDialog messageDialog = new MessageDialog(context, 3);
				messageDialog.setTitleText(context.getResources().getString(R.string.oops))
						.setContentText(context.getResources().getString(R.string.select_benefnick))
						.show();
			} else {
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
	 * Only emptiness after trimming is checked; the text is not parsed as a number here.
	 */
	private boolean validateAmount() {
		boolean valid = false;
		if (amountInput.getText().toString().trim().length() < 1) {
			amountInputLayout.setError(getString(R.string.err_amt));
			focusAndShowKeyboard(amountInput);
		} else {
			amountInputLayout.setErrorEnabled(false);
			valid = true;
		}
		return valid;
	}

	/**
	 * Sends a login request built from the stored user id, PIN, app version and device id. Its
	 * result re-enters onOpcodeUpdate through listener like any other request.
	 */
	private void fetchAccountDetails() {
		try {
			if (NetworkUtils.isNetworkAvailable(context)) {
				final Map<String, String> map = new HashMap<>();
				map.put(AppConstants.LOGIN_MOBILE_KEY,
						userSession.getUserId());
				map.put(AppConstants.LOGIN_PIN_KEY, userSession.getPin());
				map.put(AppConstants.APP_VERSION_KEY,
						userSession.getAppVersion());
				map.put(AppConstants.DEVICE_KEY, userSession.getDeviceId());
				map.put(AppConstants.CHANNEL_KEY, AppConstants.CHANNEL_VALUE);
				LoginHandler.getInstance(context).requestLogin(listener,
						userSession.getUserId(), userSession.getPin(), true,
						AppConstants.LOGIN_OPCODE, map);
			} else {
				MessageDialog messageDialog = new MessageDialog(context, 3);
				messageDialog.setTitleText(context.getString(R.string.oops))
						.setContentText(context.getString(R.string.network_conn)).show();
				return;
			}
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}

	}

	private void showProgress() {
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
			return;
		}
	}

	private void hideProgress() {
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
			return;
		}
	}

	/**
	 * The placeholder always sits at index 0 and nicknames follow in list order, so spinner
	 * position p maps to AppState.beneficiaries index p - 1. For example, 3 beneficiaries give 4
	 * items, and position 2 selects index 1.
	 */
	private void populateBeneficiarySpinner() {
		try {
			if (AppState.beneficiaries != null
					&& AppState.beneficiaries.size() > 0) {
				this.beneficiaryNames = new ArrayList<String>();
				int j = 1;
				this.beneficiaryNames.add(0, this.placeholderLabel);
				for (int i = 0; i < AppState.beneficiaries.size(); i++) {
					this.beneficiaryNames.add(j,
							AppState.beneficiaries.get(i).getNickname());
					j += 1;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						this.context,
						android.R.layout.simple_list_item_single_choice,
						this.beneficiaryNames);
				adapter.setDropDownViewResource(
						android.R.layout.simple_list_item_single_choice);
				this.beneficiarySpinner.setAdapter(adapter);
			} else {
				this.beneficiaryNames = new ArrayList<String>();
				this.beneficiaryNames.add(0, this.placeholderLabel);
				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						this.context,
						android.R.layout.simple_list_item_single_choice,
						this.beneficiaryNames);
				adapter.setDropDownViewResource(
						android.R.layout.simple_list_item_single_choice);
				this.beneficiarySpinner.setAdapter(adapter);
			}
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	/**
	 * When they are non-null, both callbacks receive the same fixed arguments (session, null, "1",
	 * "2"), primary first, on every code except "RETRANS". A null status throws and is reported by
	 * the catch block.
	 */
	@Override
	public void onOpcodeUpdate(String status, String response) {
		try {
			hideProgress();
			if (status.equals("SUCCESS")) {
				if (this.primaryCallback != null) {
					this.primaryCallback.onRechargeResult(this.userSession,
							null, "1", "2");
				}
				if (this.secondaryCallback != null) {
					this.secondaryCallback.onRechargeResult(this.userSession,
							null, "1", "2");
					return;
				}
				return;
			} else if (status.equals("RETRANS")) {
				// The login request is sent before the dialog is built, and its own result arrives
				// later through this same method.
				fetchAccountDetails();
				// The message is the fixed label, then AppConstants.SEPARATOR, then the response
				// text.
				new MessageDialog(context, 2)
						.setTitleText(context.getResources().getString(R.string.success))
						.setContentText("IMPS Transaction ID"+AppConstants.SEPARATOR + response)
						.setConfirmText("Ok")
						.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
							@Override
							public void onClick(MessageDialog dialog) {
								dialog.dismiss();
							}
						}).show();
				return;
			} else if (status.equals("ERROR")) {
				// "ERROR" and unrecognised codes behave the same: the response is shown as an
				// error, then the callbacks fire.
				new MessageDialog(context, 3)
						.setTitleText(context.getString(R.string.oops)).setContentText(response)
						.show();
				if (this.primaryCallback != null) {
					this.primaryCallback.onRechargeResult(this.userSession,
							null, "1", "2");
				}
				if (this.secondaryCallback != null) {
					this.secondaryCallback.onRechargeResult(this.userSession,
							null, "1", "2");
					return;
				}
				return;
			} else {
				new MessageDialog(context, 3)
						.setTitleText(context.getString(R.string.oops)).setContentText(response)
						.show();
				if (this.primaryCallback != null) {
					this.primaryCallback.onRechargeResult(this.userSession,
							null, "1", "2");
				}
				if (this.secondaryCallback != null) {
					this.secondaryCallback.onRechargeResult(this.userSession,
							null, "1", "2");
					return;
				}
				return;
			}
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity directly instead of calling the superclass handler.
		this.finish();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_retransfer:
				try {
					// Short-circuit order matters: a missing beneficiary shows its dialog and the
					// amount is not checked. A null beneficiaryId means no selection has run yet.
					if (validateBeneficiary() && validateAmount() && this.beneficiaryId != null) {
						// The title is the account number. The body joins the fields, e.g.
						// nickname "A", account "1234" and amount "500" give "A( 1234 )" +
						// SEPARATOR + " Amount 500".
						new MessageDialog(context, 0)
								.setTitleText(this.accountNumber)
								.setContentText(this.beneficiaryName
										+ "( "
										+ this.accountNumber
										+ " )"
										+ AppConstants.SEPARATOR
										+ " Amount "
										+ this.amountInput.getText().toString()
												.trim())
								.setCancelText(context.getString(R.string.cancel))
								.setConfirmText(context.getString(R.string.confirm))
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
										// The amount is read again at confirm time, not captured
										// when the dialog opened. The ifscCode value is passed as
										// the code argument, which submitRetransfer sends under
										// keyBeneficiaryIfsc.
										submitRetransfer(
												userSession.getMobile(),
												beneficiaryId,
												transferRef,
												amountInput.getText()
														.toString().trim(),
												ifscCode);
									}
								}).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_retransfer);
		this.context = this;
		this.listener = this;
		// The callbacks are read from static fields once, at creation; later changes to those
		// fields are not seen by this instance.
		this.primaryCallback = AppConstants.primaryList;
		this.secondaryCallback = AppConstants.secondaryList;
		this.userSession = new SessionManager2(getApplicationContext());
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setCancelable(false);
		this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.toolbar.setTitle("");
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.amountInputLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
		this.amountInput = (EditText) findViewById(R.id.input_amt);
		// Long-click is turned off on the amount field, so its long-press menu does not open.
		this.amountInput.setLongClickable(false);
		this.nameView = (TextView) findViewById(R.id.name);
		this.accountNameView = (TextView) findViewById(R.id.acname);
		this.accountNumberView = (TextView) findViewById(R.id.acno);
		this.ifscView = (TextView) findViewById(R.id.ifsc);
		this.nameView.setText("Paying to \n" + this.beneficiaryName);
		this.accountNameView.setText("A/C Name : " + this.beneficiaryName);
		this.accountNumberView
				.setText("A/C Number : " + this.accountNumber);
		this.ifscView.setText("IFSC Code : " + this.ifscCode);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// transferRef is read from the transaction reference extra. It is later sent as
				// TRANSFER_REF_KEY, while beneficiaryId comes from the spinner.
				this.transferRef = (String) extras
						.get(AppConstants.extraTransactionRefNo);
				// If extras exist but the amount extra is absent, prefillAmount becomes null and
				// replaces the "0" default.
				this.prefillAmount = (String) extras
						.get(AppConstants.EXTRA_AMOUNT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.amountInput.setText(this.prefillAmount);
		this.beneficiarySpinner = (Spinner) findViewById(R.id.select_paymentbenf);
		// Must follow the assignment of beneficiarySpinner above, since populateBeneficiarySpinner
		// sets its adapter.
		populateBeneficiarySpinner();
		this.beneficiarySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// Every selection, including the placeholder, updates the label first;
							// the placeholder test below depends on it.
							selectedBeneficiaryLabel = beneficiarySpinner
									.getSelectedItem().toString();
							if (beneficiaryNames != null
									&& AppState.beneficiaries != null
									&& AppState.beneficiaries.size() > 0) {
								for (int i = 0; i < AppState.beneficiaries
										.size(); i++) {
									// Beneficiaries are matched by spinner position, so entries
									// that share a name are still told apart.
									if (i == position - 1) {
										beneficiaryId = AppState.beneficiaries
												.get(i).getBeneCode();
										beneficiaryName = AppState.beneficiaries
												.get(i).getNickname();
										accountNumber = AppState.beneficiaries
												.get(i).getAccountNumber();
										ifscCode = AppState.beneficiaries
												.get(i).getIfsc();
									}
								}
							}
							// Resets the fields to "" rather than null, so onClick's null test
							// passes but validateBeneficiary blocks the transfer.
							if (selectedBeneficiaryLabel
									.equals(placeholderLabel)) {
								beneficiaryId = "";
								beneficiaryName = "";
								accountNumber = "";
								ifscCode = "";
							}
							// The four labels are rewritten on each selection, so they always
							// match the fields that will be sent.
							nameView.setText("Paying to \n" + beneficiaryName);
							accountNameView.setText("A/C Name : "
									+ beneficiaryName);
							accountNumberView.setText("A/C Number : "
									+ accountNumber);
							ifscView.setText("IFSC Code : " + ifscCode);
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
		// Only the retransfer button is wired to onClick; the toolbar's up arrow has no listener
		// here.
		findViewById(R.id.btn_retransfer).setOnClickListener(this);
	}
}
