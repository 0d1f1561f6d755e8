/*
 * Drives the login screen: onCreate wires the views, overwrites the stored session with logout
 * values, requests app settings and, when no location is stored yet and DEBUG is off, starts a
 * location lookup whose address is saved as the device model. A tap on login validates username
 * and password, makes sure all seven runtime permissions are granted, builds the device id and
 * sends the credentials through LoginHandler with this activity as the OpcodeListener, so the
 * reply arrives in onOpcodeUpdate, which picks the next screen or shows an error. Permission and
 * GPS-settings results both use request code 1 and both lead back into updateLocation. The push
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.jalrano.activity;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import com.google.firebase.messaging.FirebaseMessaging;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.AppSettingsRequest;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.LocationHelper;
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.OperatorLookup;
import unnamed.Quantity;
import unnamed.SessionManager2;
import unnamed.SessionStarter;
import android.support.v7.app.AlertDialog;

public class LoginActivity extends BaseActivity implements OpcodeListener, View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback{

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Static, so it lives as long as the process rather than the activity instance; onBackPressed
     * compares it against the current time.
     */
    private static long lastBackPressTime;
    Context context;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout usernameLayout, passwordLayout;
    private EditText usernameInput, passwordInput;
    private Toolbar toolbar;
    private SessionManager2 preferences;
    private ProgressDialog progressDialog;
    private BroadcastReceiver pushReceiver;
    /**
     * Mirrors the remember checkbox and is passed to requestLogin as is; it starts false on each
     * new instance.
     */
    private boolean rememberMe = false;
    /**
     * Holds the last geocoded address; the string "address" marks that no address is known, and
     * the same string in the device model preference marks the device as not yet located.
     */
    private String locationAddress ="address";
    private ImageView logoView;
    /**
     * Set to this in onCreate and handed to LoginHandler and AppSettingsRequest, so their results
     * come back to onOpcodeUpdate; it is null until onCreate runs.
     */
    OpcodeListener callback;
    /**
     * A new instance is made on every onCreate and published through AppState.otpStore, so code
     * that reads that field shares this object.
     */
    private Quantity sharedHelper;
    /**
     * Supplies the device identifier that onClick appends to the username to form the stored
     * device id.
     */
    private OperatorLookup deviceUtil;

    /**
     * Looks up the address lines for the given coordinates.
     *
     * @param context the Context.
     * @return the address lines, or {@code "address"} if none could be found.
     */
    private String getAddressFromLocation(Context context, double latitude, double longitude) {
        // This lookup can block on network I/O, so updateLocation runs it off the main thread.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // Returned unchanged when the geocoder returns null or anything in the try throws.
        String result = "address";
        try {
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list != null) {
                // An empty result list throws here, and the catch below turns that into "address"
                // as well.
                Address address = list.get(0);
                StringBuilder sb = new StringBuilder("");
                // getMaxAddressLineIndex is inclusive, hence the <=; every line is followed by a
                // newline, so two lines give "line0\nline1\n", and an index of -1 leaves the
                // result as the empty string.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append("\n");
                }
                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "address";
        }
        return result;
    }


    private void focusAndShowKeyboard(View v) {
        // The keyboard is forced open only when the view actually accepted focus.
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Logs registration id to console.
     */
    private void logRegistrationId() {
        // Nothing is logged unless DEBUG is set.
        if (AppConstants.DEBUG) {
            Log.e(TAG, "Firebase reg id: " + preferences.getFcmToken());
        }
    }

    /**
     * Checks for username field for validation.
     *
     * @return {@code true} if username is valid, {@code false} otherwise.
     */
    private boolean validateUsername() {
        boolean isValid = false;
        try {
            // Checked first for every login mode: an empty or whitespace-only username fails
            // before the flag is looked at.
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameLayout.setError(getString(R.string.err_msg_name));
                focusAndShowKeyboard(usernameInput);
            } else if (preferences.getMobileLoginFlag() != null && preferences.getMobileLoginFlag().equals("true")) {
                if (usernameInput.getText().toString().trim().length() <= 9) {
                    usernameLayout.setError(getString(R.string.err_v_msg_name));
                    focusAndShowKeyboard(usernameInput);
                } else {
                    usernameLayout.setErrorEnabled(false);
                    isValid = true;
                }
            } else if (preferences.getMobileLoginFlag() != null && preferences.getMobileLoginFlag().equals("false")) {
                if (usernameInput.getText().toString().trim().length() < 1) {
                    usernameLayout.setError(getString(R.string.err_v_msg_name));
                    focusAndShowKeyboard(usernameInput);
                } else {
                    usernameLayout.setErrorEnabled(false);
                    isValid = true;
                }
            } else {
                usernameLayout.setErrorEnabled(false);
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
        }
        return isValid;
    }

    private boolean validatePassword() {
        boolean isValid = false;
        try {
            // Trimming makes a password of only spaces count as empty; the same trimmed value is
            // what attemptLogin sends.
            if (passwordInput.getText().toString().trim().length() < 1) {
                passwordLayout.setError(getString(R.string.err_msg_password));
                focusAndShowKeyboard(passwordInput);
            } else {
                passwordLayout.setErrorEnabled(false);
                isValid = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Creates a object of Login Handler to communicate Login service with username and password.
     *
     */
    private void attemptLogin() {
        // Callers must have validated both fields and stored the device id first, because the
        // parameters below are read straight from the inputs and preferences.
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // The dialog was made non-cancelable in onCreate, so it stays up until
                // onOpcodeUpdate calls hideProgress.
                progressDialog.setMessage(AppConstants.LOADING_MESSAGE);
                showProgress();
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.KEY_USERNAME, usernameInput.getText().toString().trim());
                parameters.put(AppConstants.KEY_PASSWORD, passwordInput.getText().toString().trim());
                parameters.put(AppConstants.KEY_DEVICE_ID, preferences.getDeviceId());
                // The location key carries the device model preference, which updateLocation fills
                // with the geocoded address or leaves as "address".
                parameters.put(AppConstants.keyLocation, preferences.getDeviceModel());
                parameters.put(AppConstants.KEY_FCM_TOKEN, preferences.getFcmToken());
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                // The outcome is delivered to callback, that is to this activity's onOpcodeUpdate.
                LoginHandler.getInstance(getApplicationContext()).requestLogin(callback,
                        usernameInput.getText().toString().trim(),
                        passwordInput.getText().toString().trim(), rememberMe, AppConstants.LOGIN_PATH, parameters);
            } else {
                // Offline, no request is made and no progress dialog is shown.
                new MessageDialog(context, 1)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e1) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e1);
            e1.printStackTrace();
        }
    }

    /**
     * Requests the app settings from the server when the network is available.
     */
    private void fetchUserData() {
        try {
            // No progress dialog is shown for this request; a failure is only reported to the
            // crash log.
            if (NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                // This activity is passed as the listener, as in attemptLogin.
                AppSettingsRequest.getInstance(context).request(callback, AppConstants.SETTINGS_PATH, parameters);
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e1) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e1);
            e1.printStackTrace();
        }
    }

    private void showProgress() {
        // Both guards make repeated calls harmless, so a show or dismiss is never doubled.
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
     * Checks permissions from android 6.0 and higher
     *
     * @return {@code true} if granted and {@code false} if denied
     */
    private boolean checkPermissions() {
        boolean isChecked = false;
        try {
            // Below API 23 permissions are granted at install time, so the method returns true at
            // once.
            if (Build.VERSION.SDK_INT >= 23) {

                if (ContextCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Whichever permission is found missing first, all seven are requested
                    // together under request code 1 and the method returns false; the answer
                    // arrives later in onRequestPermissionsResult, so callers must not proceed on
                    // this call.
                    String[] permissions = new String[7];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_SMS;
                    permissions[2] = Manifest.permission.RECEIVE_SMS;
                    permissions[3] = Manifest.permission.READ_CONTACTS;
                    permissions[4] = Manifest.permission.CALL_PHONE;
                    permissions[5] = Manifest.permission.ACCESS_FINE_LOCATION;
                    permissions[6] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
                } else if (ContextCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[7];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_SMS;
                    permissions[2] = Manifest.permission.RECEIVE_SMS;
                    permissions[3] = Manifest.permission.READ_CONTACTS;
                    permissions[4] = Manifest.permission.CALL_PHONE;
                    permissions[5] = Manifest.permission.ACCESS_FINE_LOCATION;
                    permissions[6] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
                } else if (ContextCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[7];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_SMS;
                    permissions[2] = Manifest.permission.RECEIVE_SMS;
                    permissions[3] = Manifest.permission.READ_CONTACTS;
                    permissions[4] = Manifest.permission.CALL_PHONE;
                    permissions[5] = Manifest.permission.ACCESS_FINE_LOCATION;
                    permissions[6] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
                } else if (ContextCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[7];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_SMS;
                    permissions[2] = Manifest.permission.RECEIVE_SMS;
                    permissions[3] = Manifest.permission.READ_CONTACTS;
                    permissions[4] = Manifest.permission.CALL_PHONE;
                    permissions[5] = Manifest.permission.ACCESS_FINE_LOCATION;
                    permissions[6] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
                } else if (ContextCompat.checkSelfPermission(LoginActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[7];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_SMS;
                    permissions[2] = Manifest.permission.RECEIVE_SMS;
                    permissions[3] = Manifest.permission.READ_CONTACTS;
                    permissions[4] = Manifest.permission.CALL_PHONE;
                    permissions[5] = Manifest.permission.ACCESS_FINE_LOCATION;
                    permissions[6] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
                } else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[7];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_SMS;
                    permissions[2] = Manifest.permission.RECEIVE_SMS;
                    permissions[3] = Manifest.permission.READ_CONTACTS;
                    permissions[4] = Manifest.permission.CALL_PHONE;
                    permissions[5] = Manifest.permission.ACCESS_FINE_LOCATION;
                    permissions[6] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
                } else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[7];
                    permissions[0] = Manifest.permission.READ_PHONE_STATE;
                    permissions[1] = Manifest.permission.READ_SMS;
                    permissions[2] = Manifest.permission.RECEIVE_SMS;
                    permissions[3] = Manifest.permission.READ_CONTACTS;
                    permissions[4] = Manifest.permission.CALL_PHONE;
                    permissions[5] = Manifest.permission.ACCESS_FINE_LOCATION;
                    permissions[6] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
                } else {
                    // Reached only when all seven permissions are already granted.
                    isChecked = true;
                }
            } else {
                isChecked = true;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return isChecked;
    }

    /**
     * Fetches GPS location.
     */
    private void updateLocation() {
        try {
            // When permissions are missing, checkPermissions has just requested them and nothing
            // else happens here; onRequestPermissionsResult calls this method again once all are
            // granted and no location is stored.
            if (checkPermissions()) {
                LocationHelper gps = new LocationHelper(this);
                // Offline, nothing is done and the device model stays "address", so the next
                // onCreate tries again.
                if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                    if (gps.canGetLocation()) {
                        final double latitude = gps.getLatitude();
                        final double longitude = gps.getLongitude();
                        // Geocoding runs on a new background thread; locationAddress and the
                        // device model preference are written from that thread, not the main one.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                locationAddress = getAddressFromLocation(LoginActivity.this, latitude, longitude);
                                // Both branches store the lookup result; a failed lookup stores
                                // "address", keeping the device in the not-located state.
                                if (locationAddress.equals("address")) {
                                    preferences.setDeviceModel("address");
                                } else {
                                    preferences.setDeviceModel(locationAddress);
                                }
                                if (AppConstants.DEBUG) {
                                    Log.e("address", locationAddress);
                                }
                            }
                        }).start();
                    } else {
                        // With location unavailable the user is sent to the settings dialog;
                        // returning from settings reaches onActivityResult with code 1, which
                        // retries.
                        locationAddress = "address";
                        showGpsSettingsDialog();
                    }
                }
            }
        } //try
        catch (Exception e) {
            locationAddress = "address";
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Dialog to turn on GPS
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder gpsdialog = new AlertDialog.Builder(this);
        gpsdialog.setTitle(getApplicationContext().getResources().getString(R.string.gpssetting));
        gpsdialog.setMessage(getApplicationContext().getResources().getString(R.string.gps_enable));
        // Not cancelable and with only a positive button, so the dialog is left only through the
        // settings screen.
        gpsdialog.setCancelable(false);
        gpsdialog.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 1 is the value onActivityResult checks before retrying
                        // updateLocation.
                        startActivityForResult(intent, 1);
                    }
                });
        gpsdialog.show();
    }

    @Override
    public void onOpcodeUpdate(String status, String message) {
        try {
            // Dismissed first so the dialog from attemptLogin never stays up, whatever the status.
            hideProgress();
            // Status strings are matched exactly; a null status throws and ends in the catch
            // below.
            if (status.equals("SUCCESS")) {
                // Profile completion is enforced only when both the profile-required and
                // KYC-required flags are "true"; otherwise a successful login goes straight to
                // CustomActivity.
                if (preferences.getProfileRequired().equals("true") && preferences.getKycRequired().equals("true")) {
                    if (preferences.getStrictProfile().equals("true")) {
                        // Strict mode: a missing first name or a missing last name sends the user
                        // to ProfileActivity, e.g. first "Ann" with last "" goes to the profile
                        // screen.
                        if (preferences.getFirstName().equals("") || preferences.getFirstName().length() < 1 ||
                                preferences.getLastName().length() < 1 || preferences.getLastName().equals("")) {
                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra(AppConstants.EXTRA_FROM_LOGIN, true);
                            ((Activity) context).startActivity(intent);
                            // Finishing removes the login screen from the back stack, so back from
                            // the next screen does not return here.
                            finish();
                            ((Activity) context).overridePendingTransition(R.anim.slide_right,
                                    R.anim.abc_anim);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, CustomActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Non-strict mode: only when both names are empty does the user go to
                        // ProfileActivity; first "Ann" with last "" continues to CustomActivity.
                        if (preferences.getFirstName().equals("") && preferences.getFirstName().length() < 1 &&
                                preferences.getLastName().length() < 1 && preferences.getLastName().equals("")) {
                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra(AppConstants.EXTRA_FROM_LOGIN, true);
                            ((Activity) context).startActivity(intent);
                            finish();
                            ((Activity) context).overridePendingTransition(R.anim.slide_right,
                                    R.anim.abc_anim);
                        } else {
                            Intent intent = new Intent(this, CustomActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    Intent intent = new Intent(this, CustomActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else if (status.equals("LOGINOTP")) {
                // LOGINOTP sends the user to the OTP screen and closes this one.
                Intent intent = new Intent(this, OTPActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_right,
                        R.anim.abc_anim);
            } else if (status.equals("FAILED")) {
                // FAILED and ERROR show the server's own message, with different dialog types; any
                // other status shows the generic server string.
                new MessageDialog(context, 1)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else if (status.equals("ERROR")) {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else {
                new MessageDialog(context, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    } //onOpcodeUpdate

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the GPS settings dialog; the lookup is retried whatever resultCode the
        // settings screen returns.
        if (requestCode == 1) {
            try {
                updateLocation();
            } catch (Exception e) {
                FirebaseCrash.log(TAG);
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // exits only on a second back press within two seconds
        if (lastBackPressTime + 2000L > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Snackbar snack = Snackbar.make(coordinatorLayout, getString(R.string.exit),
                    Snackbar.LENGTH_LONG);
            snack.show();
        }
        // Updated on every press, exiting or not, so each press restarts the two-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View check) {
        try {
            switch (check.getId()) {
                case R.id.btn_login:
                    // Evaluated left to right: permissions are checked only once both fields are
                    // valid, and if that check launches a request it returns false, so the user
                    // must tap login again after granting.
                    if (validateUsername() && validatePassword() && checkPermissions()) {
                        // Stored before attemptLogin because that method reads the device id back
                        // from preferences.
                        preferences.setDeviceId(usernameInput.getText().toString().trim() +
                                (deviceUtil.getDeviceId(context)));
                        attemptLogin();
                    }
                    break;
                case R.id.btn_forgot:
                    Intent intent1 = new Intent(this, ForgotActivity.class);
                    startActivity(intent1);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
                case R.id.btn_reg:
                    Intent intent2 = new Intent(this, RegisterActivity.class);
                    startActivity(intent2);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusAndShowKeyboard switches it to visible only after a
        // validation error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login);
        // context and callback must be set before fetchUserData and updateLocation run further
        // down, since both use them.
        context = this;
        callback = this;
        // These globals are reset every time the login screen is created.
        AppConstants.pendingList = null;
        AppConstants.isOnlineCheckEnabled = true;

        preferences = new SessionManager2(getApplicationContext());
        deviceUtil = new OperatorLookup(getApplicationContext());
        // Overwrites any stored session with the logout values on each creation of this screen.
        preferences.saveSession(AppConstants.actionLogout, AppConstants.zeroDigits,
                AppConstants.DEFAULT_SECRET);
        sharedHelper = new Quantity();
        AppState.otpStore = sharedHelper;

        // Non-cancelable so back cannot dismiss it while a login request is in progress.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.Welcometo));
        setSupportActionBar(toolbar);
        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_name);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        usernameInput = (EditText) findViewById(R.id.input_username);
        passwordInput = (EditText) findViewById(R.id.input_password);
        logoView = (ImageView) findViewById(R.id.logo);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_forgot).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);

        CheckBox ckShow = (CheckBox) findViewById(R.id.remember);
        ckShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    rememberMe = true;
                } else {
                    rememberMe = false;
                }
            }
        });

        // The location is looked up only while the device model still holds "address"; once an
        // address is saved this is skipped, and in DEBUG builds it is never started from here.
        if (preferences.getDeviceModel().equals("address")) {
            if (!AppConstants.DEBUG) {
                updateLocation();
            }
        }
        try {
            // The settings request is sent on every creation, before any login attempt.
            fetchUserData();
            pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // On registrationComplete the app subscribes to the "global" topic and logs
                    // the token.
                    if (intent.getAction().equals("registrationComplete")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                        logRegistrationId();
                    } else if (intent.getAction().equals("pushNotification")) {
                        String title = intent.getStringExtra("title");
                        String body = intent.getStringExtra("body");
                        String time = intent.getStringExtra("time");
                        // A toast appears only when title, body and time are all non-empty; it
                        // stretches across the screen because of the LEFT and RIGHT gravity.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body) && !TextUtils.isEmpty(time)) {
                            Toast toast = Toast.makeText(getApplicationContext(), title + "\n" +
                                    body + "\n" + time, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT | Gravity.RIGHT, 0, 0);
                            toast.show();
                        }
                    }
                }
            };
            // Logs whatever token is already stored, before any registration broadcast arrives.
            logRegistrationId();
        } catch (Exception e1) {
            e1.printStackTrace();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e1);
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is active only while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        if (requestCode == 1) {
            try {
                // Every permission starts at 0, the value of PERMISSION_GRANTED, so a permission
                // missing from the result arrays counts as granted.
                Map<String, Integer> stateMap = new HashMap<>();
                stateMap.put(Manifest.permission.READ_PHONE_STATE, 0);
                stateMap.put(Manifest.permission.READ_SMS, 0);
                stateMap.put(Manifest.permission.RECEIVE_SMS, 0);
                stateMap.put(Manifest.permission.READ_CONTACTS, 0);
                stateMap.put(Manifest.permission.CALL_PHONE, 0);
                stateMap.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
                stateMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0);
                // permissions and grantResults are parallel arrays, matched by index.
                for (int i = 0; i < permissions.length; i++) {
                    stateMap.put(permissions[i], grantResults[i]);
                }
                if (stateMap.get(Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED &&
                        stateMap.get(Manifest.permission.READ_SMS) ==
                                PackageManager.PERMISSION_GRANTED &&
                        stateMap.get(Manifest.permission.RECEIVE_SMS) ==
                                PackageManager.PERMISSION_GRANTED &&
                        stateMap.get(Manifest.permission.CALL_PHONE) ==
                                PackageManager.PERMISSION_GRANTED &&
                        stateMap.get(Manifest.permission.READ_CONTACTS) ==
                                PackageManager.PERMISSION_GRANTED &&
                        stateMap.get(Manifest.permission.ACCESS_FINE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED &&
                        stateMap.get(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                PackageManager.PERMISSION_GRANTED) {
                    // The lookup starts only when no address has been stored yet.
                    if (preferences.getDeviceModel().equals("address")) {
                        updateLocation();
                    }
                } else {
                    // The snackbar stays until dismissed; its Show action opens this app's details
                    // page in system settings, where denied permissions can be granted.
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE)
                            .setAction("Show", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            });
                    snackbar.show();
                }
            } catch (Exception e1) {
                FirebaseCrash.log(TAG);
                FirebaseCrash.report(e1);
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver is registered under two filters; it was created in onCreate, which always
        // runs before onResume.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
        // Called on every resume, not just the first.
        SessionStarter.start(getApplicationContext());
    }
}
