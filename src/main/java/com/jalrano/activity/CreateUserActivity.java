/*
 * Builds a form that creates a new user under the current session's user, choosing a role and a
 * package and sending the entered details to the server. onCreate fills the role spinner from four
 * permission flags in SessionManager2 and stores that list in the shared AppState.roleTypes.
 * Picking a role either takes that role's stored package and hides the package section, or shows
 * the section and fetches the package list. The fetch reply arrives in onOpcodeUpdate as "PK",
 * which fills the package spinner from AppState.packageList. The add button runs the validators in
 * a fixed order and calls submitUser only if all of them pass; the server's reply then returns
 * through onOpcodeUpdate.
 */
package com.jalrano.activity;

import android.support.v7.app.AppCompatDelegate;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.OpcodeListener;
import unnamed.NetworkUtils;
import unnamed.UserType;
import unnamed.PaymentStatusRequest;
import unnamed.PackageListLoader;
import unnamed.AppState;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.SessionManager2;
import unnamed.AppConstants;

public class CreateUserActivity extends BaseActivity implements OpcodeListener, View.OnClickListener
{
	static
	{
		// Lets AppCompat load vector drawables from resources. It runs once, when the class is
		// loaded, before any instance is created.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	public static final String TAG = CreateUserActivity.class.getSimpleName();

	Context context;
	/**
	 * This activity, passed to the loaders so their replies come back to onOpcodeUpdate.
	 */
	OpcodeListener callback;
	private TextInputLayout usernameLayout;
	private TextInputLayout firstNameLayout;
	private TextInputLayout numberLayout;
	private TextInputLayout addressLayout;
	private TextInputLayout emailLayout;
	private EditText usernameInput,firstNameInput,numberInput,addressInput,emailInput;
	private CoordinatorLayout coordinatorLayout;
	Toolbar toolbar;

	/**
	 * Role code sent with the new user. It starts as "Vendor" and is replaced by the role
	 * listener, and is set to "" whenever the hint is selected.
	 */
	private String roleCode = "Vendor";
	private String roleHint = "Select User Type";
	/**
	 * Label of the role spinner's current item. It starts equal to roleHint, so validateRole fails
	 * until a real role is picked.
	 */
	private String selectedRoleLabel = "Select User Type";

	private Spinner roleSpinner;
	private ArrayList<String> roleNames;
	/**
	 * Id of the chosen package, or the stored package for the chosen role. It is empty until one
	 * is set, and validatePackage rejects that.
	 */
	private String selectedPackage = "";
	private String packageHint = "Select Package";
	private ArrayList<String> packageNames;
	private ProgressDialog progressDialog;
	private Spinner packageSpinner;
	private SessionManager2 appInfo;

	private LinearLayout roleLayout,packageLayout;

	/**
	 * Shows the soft keyboard only if the view actually took focus, so a failed validator leaves
	 * the cursor in the field it flagged.
	 */
	private void focusView(View view)
	{
		if (view.requestFocus())
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Sends the form values together with the session's user id and the device type to the
	 * create-user URL. The progress dialog shown here is hidden again in onOpcodeUpdate, whatever
	 * the reply is. With no network only an error dialog appears and no request is sent.
	 */
	private void submitUser(String role, String packages, String username, String name, String number, String address, String email)
	{
		try
		{
			if (NetworkUtils.isNetworkAvailable(context))
			{
				progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
				showProgress();

				Map<String, String> params = new HashMap<String, String>();
				params.put(AppConstants.PARAM_USER_ID, appInfo.getUserId());
				params.put(AppConstants.PARAM_ROLE, role);
				params.put(AppConstants.PARAM_PACKAGE, packages);
				params.put(AppConstants.PARAM_USERNAME, username);
				params.put(AppConstants.PARAM_EMAIL, email);
				params.put(AppConstants.PARAM_ADDRESS, address);
				params.put(AppConstants.PARAM_NUMBER, number);
				params.put(AppConstants.PARAM_FIRST_NAME, name);
				params.put(AppConstants.PARAM_DEVICE_TYPE, AppConstants.DEVICE_ANDROID);

				PaymentStatusRequest.getInstance(context).request(callback, AppConstants.URL_CREATE_USER, params);
			}

			else
			{
				new MessageDialog(context, 3).setTitleText(getString(R.string.oops))
				.setContentText(getString(R.string.network_conn)).show();
			}
		}
		catch (Exception e)
		{
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	private static boolean isValidEmail(String email)
	{
		// Empty or null input fails before the pattern is tried; otherwise the whole string must
		// match Patterns.EMAIL_ADDRESS.
		return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private boolean validateRole()
	{
		boolean isValid = false;
		try
		{
			// Passes once any spinner entry other than the hint has been selected.
			if (selectedRoleLabel.equals(roleHint))
			{
				new MessageDialog(context, 3)
				.setTitleText(context.getResources().getString(R.string.oops))
				.setContentText(context.getResources().getString(R.string.select_user_type)).show();
			}
			else
			{
				isValid = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
		return isValid;
	}

	private boolean validatePackage()
	{
		boolean isValid = false;
		try
		{
			// Rejects an empty id and the literal text "null", so a stored or fetched value of
			// "null" is not sent as a package.
			if (selectedPackage.length() == 0 || selectedPackage.equals("") || selectedPackage.equals("null"))
			{
				new MessageDialog(context, 3)
				.setTitleText(context.getResources().getString(R.string.oops))
				.setContentText(context.getResources().getString(R.string.select_package)).show();
			}
			else
			{
				isValid = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
		return isValid;
	}

	private boolean validateUsername()
	{
		boolean isValid = false;
		try
		{
			// The trimmed length decides the result. 0 shows the empty-field error, 1 to 9 show
			// the second error, and 10 or more pass. For example, "abc" has length 3 and gets the
			// second error.
			if (this.usernameInput.getText().toString().trim().length() < 1)
			{
				usernameLayout.setError(getString(R.string.err_msg_usernamep));
				focusView(usernameInput);
			}
			else if (this.usernameInput.getText().toString().trim().length() <= 9)
			{
				usernameLayout.setError(getString(R.string.err_v_msg_usernamep));
				focusView(usernameInput);
			}
			else
			{
				usernameLayout.setErrorEnabled(false);
				isValid = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
		return isValid;
	}

	private boolean validateNumber()
	{
		boolean isValid = false;
		try
		{
			// Same length rule as validateUsername: blank is an error, 1 to 9 characters is a
			// different error, and 10 or more passes.
			if (this.numberInput.getText().toString().trim().length() < 1)
			{
				numberLayout.setError(getString(R.string.err_msg_numberp));
				focusView(numberInput);
			}
			else if (this.numberInput.getText().toString().trim().length() <= 9)
			{
				numberLayout.setError(getString(R.string.err_v_msg_numberp));
				focusView(numberInput);
			}
			else
			{
				numberLayout.setErrorEnabled(false);
				isValid = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
		return isValid;
	}

	private boolean validateEmail()
	{
		boolean isValid = false;
		try
		{
			String email = this.emailInput.getText().toString().trim();
			// A single error message covers both a blank value and a value that does not match the
			// pattern.
			if (email.isEmpty() || !isValidEmail(email))
			{
				emailLayout.setError(getString(R.string.err_v_msg_email));
				focusView(emailInput);
			}
			else
			{
				emailLayout.setErrorEnabled(false);
				isValid = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
		return isValid;
	}

	private boolean validateFirstName()
	{
		boolean isValid = false;
		try
		{
			// Only checks that the trimmed first name is not blank.
			if (this.firstNameInput.getText().toString().trim().length() < 1)
			{
				firstNameLayout.setError(getString(R.string.err_msg_username));
				focusView(firstNameInput);
			}
			else
			{
				firstNameLayout.setErrorEnabled(false);
				isValid = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
		return isValid;
	}

	private boolean validateAddress()
	{
		boolean isValid = false;
		try
		{
			// Only checks that the trimmed address is not blank.
			if (this.addressInput.getText().toString().trim().length() < 1)
			{
				addressLayout.setError(getString(R.string.err_msg_address));
				focusView(addressInput);
			}
			else
			{
				addressLayout.setErrorEnabled(false);
				isValid = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
		return isValid;
	}

	/**
	 * Requests the package list for the session's user. The reply is expected as "PK" in
	 * onOpcodeUpdate, which hides the progress dialog and fills the spinner from
	 * AppState.packageList.
	 */
	private void fetchPackages()
	{
		try
		{
			if (NetworkUtils.isNetworkAvailable(context))
			{
				progressDialog.setMessage(AppConstants.PROGRESS_MESSAGE);
				showProgress();

				Map<String, String> params = new HashMap<String, String>();
				params.put(AppConstants.PARAM_USER_ID, appInfo.getUserId());
				params.put(AppConstants.PARAM_DEVICE_TYPE, AppConstants.DEVICE_ANDROID);

				PackageListLoader.getInstance(context).requestPackages(callback, AppConstants.URL_FETCH_PACKAGES, params);
			}
			else
			{
				new MessageDialog(context, 3).setTitleText(getString(R.string.oops))
				.setContentText(getString(R.string.network_conn)).show();
			}
		}
		catch (Exception e)
		{
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
		}
	}

	private void populateRoleSpinner()
	{
		try
		{
			// The adapter is rebuilt only when AppState.roleTypes has entries; with an empty or
			// null list the spinner keeps whatever adapter it had.
			if (context != null && AppState.roleTypes != null && AppState.roleTypes.size() > 0)
			{
				roleNames = new ArrayList<String>();
				// The hint goes at position 0 and role i at position i+1. For example, roles
				// labelled "Distributor" and "Retailer" give ["Select User Type", "Distributor",
				// "Retailer"].
				roleNames.add(0, roleHint);
				int index = 1;
				for (int i = 0; i < AppState.roleTypes.size(); i++)
				{
					roleNames.add(index, AppState.roleTypes.get(i).getLabel());
					index++;
				}
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, roleNames);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				roleSpinner.setAdapter(dataAdapter);
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void populatePackageSpinner()
	{
		try
		{
			// Same layout as the role spinner: the hint comes first, followed by each package name
			// from AppState.packageList in order; the selection listener subtracts 1 to map a
			// position back to the list.
			if (context != null && AppState.packageList != null && AppState.packageList.size() > 0)
			{
				packageNames = new ArrayList<String>();
				packageNames.add(0, packageHint);
				int index = 1;
				for (int i = 0; i < AppState.packageList.size(); i++)
				{
					packageNames.add(index, AppState.packageList.get(i).getName());
					index++;
				}
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, packageNames);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				packageSpinner.setAdapter(dataAdapter);
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both guards keep repeated show or hide calls from acting on a dialog that is already in that
	 * state.
	 */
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
	public void onOpcodeUpdate(String opCode, String extras)
	{
		try
		{
			// Runs for every opcode, so each reply to submitUser or fetchPackages clears the
			// progress dialog.
			hideProgress();
			if (opCode.equals("PK"))
				populatePackageSpinner();
			else if (opCode.equals("SUCCESS"))
			{
				// After a successful creation the spinners are refilled, the text fields cleared
				// and the package section hidden, ready for the next user.
				new MessageDialog(context, 2).setTitleText(getString(R.string.success)).setContentText(extras).show();
				populatePackageSpinner();
				populateRoleSpinner();
				usernameInput.setText("");
				firstNameInput.setText("");
				numberInput.setText("");
				addressInput.setText("");
				emailInput.setText("");
				packageLayout.setVisibility(View.GONE);
			}
			else if (opCode.equals("FAILED"))
				new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(extras).show();
			else if (opCode.equals("ERROR"))
				new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(extras).show();
			else
				new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
		}
		catch (Exception e)
		{
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			switch (view.getId())
			{
				case R.id.btn_add:
					try
					{
						// The && chain stops at the first check that fails, so only that check
						// shows its error and takes focus. Role and package are checked before the
						// text fields, and the values sent are the trimmed texts.
						if (roleCode != null && validateRole() && selectedPackage != null && validatePackage() && validateUsername() && validateFirstName()
								&& validateNumber() && validateAddress() && validateEmail())
						submitUser(roleCode, selectedPackage, usernameInput.getText().toString().trim(), firstNameInput.getText().toString().trim(),
								numberInput.getText().toString().trim(), addressInput.getText().toString().trim(), emailInput.getText().toString().trim());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Exceptions in a validator are caught inside it and make it return false, so they stop
		// submission rather than reaching this catch.
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_createuser);
		context = this;
		callback = this;

		// Not cancelable, so the user cannot dismiss it while a request is running; only
		// hideProgress closes it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.add_user));
		setSupportActionBar(toolbar);
		appInfo = new SessionManager2(getApplicationContext());

		// The toolbar's back arrow runs the same path as the system back button.
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
		usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
		usernameInput = (EditText) findViewById(R.id.input_username);

		firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
		firstNameInput = (EditText) findViewById(R.id.input_first);

		numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
		numberInput = (EditText) findViewById(R.id.input_number);

		addressLayout = (TextInputLayout) findViewById(R.id.input_layout_address);
		addressInput = (EditText) findViewById(R.id.input_address);

		emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
		emailInput = (EditText) findViewById(R.id.input_email);

		roleLayout = (LinearLayout) findViewById(R.id.hide_view_role);
		roleSpinner = (Spinner) findViewById(R.id.role);

		packageLayout = (LinearLayout) findViewById(R.id.hide_view);
		packageSpinner = (Spinner) findViewById(R.id.packages);
		// Position 0 is the hint; package i sits at position i+1 (populatePackageSpinner).
		packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long id)
			{
				// The size check keeps position-1 inside the list. For example, with 3 packages,
				// position 3 reads index 2, while position 0 (the hint) clears the selection.
				if (position > 0 && AppState.packageList != null && AppState.packageList.size() >= position)
					selectedPackage = AppState.packageList.get(position - 1).getId();
				else
					selectedPackage = "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter)
			{}
		});

		// Each role is offered only when its flag is exactly "true", and the roles are added in
		// this fixed order.
		List<UserType> list = new ArrayList<UserType>();
		if (appInfo.getSuperDealerAllowed().equals("true"))
		{
			list.add(new UserType("SDealer", "Super Distributor"));
		}
		if (appInfo.getMasterDealerAllowed().equals("true"))
		{
			list.add(new UserType("MDealer", "Master Distributor"));
		}
		if (appInfo.getDealerAllowed().equals("true"))
		{
			list.add(new UserType("Dealer", "Distributor"));
		}
		if (appInfo.getVendorAllowed().equals("true"))
		{
			list.add(new UserType("Vendor", "Retailer"));
		}
		// The role section is hidden only when all four flags are exactly "false"; other values
		// leave it visible even if the list ends up empty.
		if (appInfo.getSuperDealerAllowed().equals("false") && appInfo.getMasterDealerAllowed().equals("false")
				&& appInfo.getDealerAllowed().equals("false") && appInfo.getVendorAllowed().equals("false"))
		{
			roleLayout.setVisibility(View.GONE);
			roleSpinner.setVisibility(View.GONE);
		}
		// Replaces the shared role list each time the screen is created; the role listener and
		// populateRoleSpinner both read it from AppState.
		AppState.roleTypes = list;
		populateRoleSpinner();
		roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int position, long id)
			{
				try
				{
					// The selected label is matched against the role labels to find the code. Each
					// label added in onCreate is distinct, so at most one role matches.
					selectedRoleLabel = roleSpinner.getSelectedItem().toString();
					if (selectedRoleLabel != null && !selectedRoleLabel.equals(roleHint))
					{
						if (AppState.roleTypes != null && AppState.roleTypes.size() > 0)
						{
							for (int i = 0; i < AppState.roleTypes.size(); i++)
							{
								if (AppState.roleTypes.get(i).getLabel().equals(selectedRoleLabel))
								{
									roleCode = AppState.roleTypes.get(i).getCode();

									// A stored package for the role is used directly; otherwise the package list is fetched
									if (roleCode.equals("MDealer"))
									{
										if (!appInfo.getMasterDealerPackage().equals("null") && appInfo.getMasterDealerPackage().length() != 0)
										{
											packageLayout.setVisibility(View.GONE);
											selectedPackage = appInfo.getMasterDealerPackage();
										}
										else
										{
											packageLayout.setVisibility(View.VISIBLE);
											fetchPackages();
										}
									}
									else if (roleCode.equals("Dealer"))
									{
										if (!appInfo.getDealerPackage().equals("null") && appInfo.getDealerPackage().length() != 0)
										{
											packageLayout.setVisibility(View.GONE);
											selectedPackage = appInfo.getDealerPackage();
										}
										else
										{
											packageLayout.setVisibility(View.VISIBLE);
											fetchPackages();
										}
									}
									else if (roleCode.equals("Vendor"))
									{
										if (!appInfo.getVendorPackage().equals("null") && appInfo.getVendorPackage().length() != 0)
										{
											packageLayout.setVisibility(View.GONE);
											selectedPackage = appInfo.getVendorPackage();
										}
										else
										{
											packageLayout.setVisibility(View.VISIBLE);
											fetchPackages();
										}
									}
									else
									{
										// "SDealer", and any other code, has no stored package to
										// use, so the package section is always shown and the list
										// is fetched.
										packageLayout.setVisibility(View.VISIBLE);
										fetchPackages();
									}


								}
							}
						}
						else
						{
							// An empty role list and a hint selection both clear roleCode;
							// validateRole still blocks submission through selectedRoleLabel.
							roleCode = "";

						}
					}
					else
					{
						roleCode = "";
					}
				}

				catch (Exception e)
				{
					e.printStackTrace();
					FirebaseCrash.log(TAG);
					FirebaseCrash.report(e);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter)
			{}
		});

		findViewById(R.id.btn_add).setOnClickListener(this);
	}
}
