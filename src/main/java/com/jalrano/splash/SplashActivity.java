/*
 * Runs the launch screen. It may load a server-configured background image, shows the app version
 * and, on API 23 and above, asks for five runtime permissions. It then either re-validates a
 * stored login or waits a fixed delay before opening the login screen. A stored login means a
 * session key other than "0" together with the login state "login". In that case the key is
 * rebuilt and a login request is sent, and onOpcodeUpdate turns the reply into navigation to the
 * main, profile, OTP or login screen. Otherwise a SplashTask on the shared timer opens the login
 * screen, and onDestroy cancels that timer.
 */
package com.jalrano.splash;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.animation.ObjectAnimator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.jalrano.activity.CustomActivity;
import com.jalrano.activity.LoginActivity;
import com.jalrano.activity.OTPActivity;
import com.jalrano.activity.ProfileActivity;
import com.jalrano.font.RobotoTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.NetworkUtils;
import unnamed.OpcodeListener;
import unnamed.OperatorLookup;
import unnamed.SessionManager2;

/**
 * Receives both the login reply, as OpcodeListener, and the permission dialog result. Request code
 * 1, used in onCreate, is the only code handled.
 */
public class SplashActivity extends BaseActivity implements OpcodeListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private Context context;
    /**
     * Runs SplashTask once after AppConstants.SPLASH_DELAY, only on the paths without a stored
     * login.
     */
    private Timer timer;
    private SplashTask splashTask;
    private RobotoTextView versionText;
    ImageView kenBurnsImage, logoImage;
    TextView loadingText;
    /**
     * Shared by both fade methods. Each call replaces it with a new animator.
     */
    ObjectAnimator fadeAnimator;
    OpcodeListener opcodeListener;
    private SessionManager2 session;
    /**
     * Supplies the device id that is appended to the user id when the session key is rebuilt.
     */
    private OperatorLookup deviceHelper;
    private CoordinatorLayout rootLayout;
    private Timer fallbackTimer = new Timer();

    /**
     * Used on the timer path. runEntranceAnimations runs the same two animations on the
     * stored-login path.
     */
    private void startSplashAnimations() {
        try {
            slideLogoIn();
            fadeInLoadingText();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void slideLogoIn() {
        try {
            Animation translateAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.translate_top_to_center);
            logoImage.startAnimation(translateAnimation);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void fadeInLoadingText() {
        try {
            // Fades the text from invisible to opaque. With the 1700 ms start delay and the 500 ms
            // duration, it starts appearing 1.7 s after the call and is fully visible at 2.2 s.
            fadeAnimator = ObjectAnimator.ofFloat(loadingText, "alpha", 0f, 1f);
            fadeAnimator.setStartDelay(1700);
            fadeAnimator.setDuration(500);
            fadeAnimator.start();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void runEntranceAnimations() {
        try {
            slideLogoInAnimation();
            fadeInLoadingLabel();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Same slide animation as slideLogoIn, started from runEntranceAnimations.
     */
    private void slideLogoInAnimation() {
        try {
            Animation translateAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);
            logoImage.startAnimation(translateAnimation);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void fadeInLoadingLabel() {
        try {
            // Same timing as fadeInLoadingText: visible from 1.7 s, fully opaque at 2.2 s.
            fadeAnimator = ObjectAnimator.ofFloat(loadingText, "alpha", 0f, 1f);
            fadeAnimator.setStartDelay(1700);
            fadeAnimator.setDuration(500);
            fadeAnimator.start();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the session key, so onCreate must rebuild it before calling this method. The reply
     * goes to opcodeListener, which is this activity.
     */
    private void requestLoginVerification() {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.keyUserId, session.getUserId());
                params.put(AppConstants.keyPassword, session.getPin());
                params.put(AppConstants.KEY_SESSION, session.getSessionKey());
                params.put(AppConstants.keyRegId, session.getFcmToken());
                params.put(AppConstants.keyRegId, session.getFcmToken());
                params.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);
                LoginHandler.getInstance(getApplicationContext()).requestLogin(opcodeListener, session.getUserId(), session.getPin(), true, AppConstants.urlLogin, params);
            } else {
                // When offline, only this dialog is shown and no timer was scheduled on this path.
                // The user therefore stays on the splash screen with no automatic navigation.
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

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, otherwise requestFeature
        // throws. That is why these calls come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_android_loading);
        context = this;
        opcodeListener = this;
        session = new SessionManager2(getApplicationContext());
        deviceHelper = new OperatorLookup(getApplicationContext());
        rootLayout = (CoordinatorLayout) findViewById(R.id.coordinator1);
        kenBurnsImage = (ImageView) findViewById(R.id.ken_burns_images);
        try {
            // The image loads only when the enabled flag is exactly "true" and the name is
            // non-null, non-empty and not "NO". The URL is the name appended to
            // AppConstants.IMAGE_BASE_URL. A null flag makes equals throw, and the catch then
            // leaves the layout's own image in place.
            if (session.getSplashImageEnabled().equals("true") && session.getSplashImage() != null && !session.getSplashImage().equals("") && !session.getSplashImage().equals("NO")) {
                if (session.getSplashImage() != null) {
                    String url = AppConstants.IMAGE_BASE_URL + session.getSplashImage();
                    ImageLoader.getInstance().displayImage(url, kenBurnsImage);
                }
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        logoImage = (ImageView) findViewById(R.id.logo);
        loadingText = (TextView) findViewById(R.id.loading);
        versionText = (RobotoTextView) findViewById(R.id.splash_version);
        try {
            // Any failure while reading the package info leaves the version label unset. The rest
            // of onCreate still runs.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(AppConstants.VERSION_LABEL + version);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        // Created before the permission checks, so every branch, including the catch below, can
        // schedule on it and onDestroy can cancel it.
        timer = new Timer();
        splashTask = new SplashTask();
        try {
            // Runtime permissions apply only from API 23. Older devices go straight to the
            // stored-login decision.
            if (Build.VERSION.SDK_INT >= 23) {
                // Checks the permissions one at a time. The first missing one shows an indefinite
                // snackbar and requests all five at once with code 1. The next step is then left
                // to onRequestPermissionsResult, and no timer is scheduled.
                int ps = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (ps != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_SMS,
                                    Manifest.permission.RECEIVE_SMS,
                                    Manifest.permission.READ_CONTACTS,
                                    Manifest.permission.CALL_PHONE},
                            1);
                } else {
                    int i = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        Snackbar.make(rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.READ_SMS,
                                        Manifest.permission.RECEIVE_SMS,
                                        Manifest.permission.READ_CONTACTS,
                                        Manifest.permission.CALL_PHONE},
                                1);
                    } else {
                        int s = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
                        if (s != PackageManager.PERMISSION_GRANTED) {
                            Snackbar.make(rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.READ_SMS,
                                            Manifest.permission.RECEIVE_SMS,
                                            Manifest.permission.READ_CONTACTS,
                                            Manifest.permission.CALL_PHONE},
                                    1);

                        } else {
                            int c = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

                            if (c != PackageManager.PERMISSION_GRANTED) {
                                Snackbar.make(rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.READ_SMS,
                                                Manifest.permission.RECEIVE_SMS,
                                                Manifest.permission.READ_CONTACTS,
                                                Manifest.permission.CALL_PHONE},
                                        1);
                            } else {
                                int cp = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                                if (cp != PackageManager.PERMISSION_GRANTED) {
                                    Snackbar.make(rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                                                    Manifest.permission.READ_SMS,
                                                    Manifest.permission.RECEIVE_SMS,
                                                    Manifest.permission.READ_CONTACTS,
                                                    Manifest.permission.CALL_PHONE},
                                            1);
                                } else {
                                    // A stored login needs a non-null session key other than "0"
                                    // and a login state of exactly "login". For example, a key of
                                    // "0" or any other state takes the timer path instead.
                                    if (session.getSessionKey() != null && !session.getSessionKey().equals("0") && session.getLoginState() != null && session.getLoginState().length() > 0 && session.getLoginState().equals("login")) {
                                        // The key becomes the user id followed by the device id,
                                        // written before requestLoginVerification reads it.
                                        session.setSessionKey(session.getUserId() + deviceHelper.getDeviceId(context));
                                        requestLoginVerification();
                                        // No timer is scheduled on this path, so navigation
                                        // depends entirely on the login reply.
                                        runEntranceAnimations();
                                    } else {
                                        // No stored login: after SPLASH_DELAY milliseconds,
                                        // SplashTask opens the login screen.
                                        timer.schedule(splashTask, AppConstants.SPLASH_DELAY);
                                        startSplashAnimations();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (session.getSessionKey() != null && !session.getSessionKey().equals("0") && session.getLoginState() != null && session.getLoginState().length() > 0 && session.getLoginState().equals("login")) {
                    session.setSessionKey(session.getUserId() + deviceHelper.getDeviceId(context));
                    requestLoginVerification();
                    runEntranceAnimations();
                } else {
                    timer.schedule(splashTask, AppConstants.SPLASH_DELAY);
                    startSplashAnimations();
                }
            }
        } catch (Exception e) {
            // Any exception in the permission or session checks falls back to the timed route to
            // the login screen.
            timer.schedule(splashTask, AppConstants.SPLASH_DELAY);
            startSplashAnimations();
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending SplashTask so it cannot open the login screen after this activity is
        // gone.
        timer.cancel();
    }

    @Override
    public void onOpcodeUpdate(String opCode, String message) {
        try {
            if (opCode.equals("SUCCESS")) {
                // The profile checks apply only when both the profile flag and the KYC flag are
                // "true". Otherwise a successful login goes straight to CustomActivity.
                if (session.getProfileRequired().equals("true") && session.getKycRequired().equals("true")) {
                    if (session.getStrictProfile().equals("true")) {
                        // In strict mode, an empty first name or an empty last name is enough to
                        // open ProfileActivity with the update-profile flag set.
                        if (session.getFirstName().equals("") || session.getFirstName().length() < 1 || session.getLastName().length() < 1 || session.getLastName().equals("")) {
                            Intent uppassIntent = new Intent(context, ProfileActivity.class);
                            uppassIntent.putExtra(AppConstants.EXTRA_UPDATE_PROFILE, true);
                            ((Activity) context).startActivity(uppassIntent);
                            finish();
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        } else {
                            startActivity(new Intent(this, CustomActivity.class));
                            finish();
                        }
                    } else {
                        // Outside strict mode, ProfileActivity opens only when all of these name
                        // checks hold at the same time. Every other case goes to CustomActivity.
                        if (session.getFirstName().equals("") && session.getFirstName().length() < 1 && session.getLastName().length() < 1 && session.getLastName().equals("")) {
                            Intent uppassIntent = new Intent(context, ProfileActivity.class);
                            uppassIntent.putExtra(AppConstants.EXTRA_UPDATE_PROFILE, true);
                            ((Activity) context).startActivity(uppassIntent);
                            finish();
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        } else {
                            startActivity(new Intent(this, CustomActivity.class));
                            finish();
                        }
                    }
                } else {
                    startActivity(new Intent(this, CustomActivity.class));
                    finish();
                }
            } else if (opCode.equals("LOGINOTP")) {
                // A login that needs OTP verification opens OTPActivity and removes the splash
                // screen.
                startActivity(new Intent(this, OTPActivity.class));
                finish();
                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            } else if (opCode.equals("FAILED")) {
                // FAILED and ERROR both lead to the login screen. Any other opcode leaves the user
                // on the splash screen.
                navigateToLogin();
            } else if (opCode.equals("ERROR")) {
                navigateToLogin();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
            // An exception, such as a null flag returned by the session, also ends on the login
            // screen.
            navigateToLogin();
        }
    }

    /**
     * Called from the timer task, from the permission result and from the login reply. finish
     * follows startActivity so the splash screen is not left underneath the login screen.
     */
    public void navigateToLogin() {
        try {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                try {
                    // Every permission starts out as granted, so only the results reported in this
                    // callback can record a denial. If both arrays are empty, nothing overwrites
                    // the defaults and the check below passes. Results are matched by position, so
                    // permissions and grantResults must line up.
                    Map<String, Integer> perms = new HashMap<>();
                    perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        // With all five granted, the user goes to the login screen directly,
                        // without the stored-login check that onCreate performs.
                        navigateToLogin();
                    } else {
                        // Otherwise an indefinite snackbar offers a Show action that opens this
                        // app's system settings page, where the permissions can be granted by
                        // hand. The user stays on the splash screen.
                        Snackbar.make(rootLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE).setAction("Show",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Runs on the Timer's background thread, so it hands its work to the UI thread. Cancelling the
     * timer there also ends that timer's thread once the task finishes.
     */
    class SplashTask extends TimerTask {
        @Override
        public void run() {
            SplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timer.cancel();
                    navigateToLogin();
                }
            });
        }
    }
}
