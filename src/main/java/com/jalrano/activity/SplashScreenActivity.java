/*
 * Gate screen that holds the user until a network connection exists, then moves on to
 * SplashActivity. onCreate sets up logging and the image loader, shows the layout and schedules a
 * one-shot ConnectionCheckTask on timer. That task hops to the UI thread. If a connection exists
 * it launches SplashActivity at once; otherwise it reveals noNetView and polls on pollTimer every
 * 2000 ms. The poll, the refresh icon and the first check all end in handleConnection, which
 * cancels pollTimer and leaves as soon as a connection is found. The settings text opens a dialog
 * leading to the system Settings screen, and back cancels polling and finishes.
 */
package com.jalrano.activity;

import android.support.v7.app.AppCompatDelegate;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;
import com.jalrano.splash.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import android.support.v7.app.AlertDialog;
import com.android.volley.VolleyLog;
import unnamed.AppConstants;

public class SplashScreenActivity extends Activity {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    private Context context;

    /**
     * One-shot timer for the first check. The task cancels it from inside its own run, so its
     * thread ends after that single run.
     */
    private Timer timer;

    private ConnectionCheckTask checkTask;

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat vector drawable
        // resources are enabled before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ImageView refreshButton;

    private TextView settingInternetText;

    /**
     * Offline panel. Only checks that find no connection touch it, and they only ever make it
     * visible.
     */
    private RelativeLayout noNetView;

    /**
     * Repeating poll timer, created with the instance. Timer.cancel is permanent, so once it is
     * cancelled (on connect or on back) this timer cannot be scheduled again.
     */
    private Timer pollTimer = new Timer();

    private void scheduleCheck() {
        try {
            timer = new Timer();
            checkTask = new ConnectionCheckTask();
            // A delay of 0 runs the task at once, but on the timer's own background thread, not
            // the UI thread, so the task has to post any view work.
            timer.schedule(checkTask, 0);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void launchSplash() {
        try {
            Intent intent = new Intent(context,
                    SplashActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            finish();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A null active
     * network, or any exception while asking, yields false.
     */
    private boolean isNetworkConnected(SplashScreenActivity splashScreenActivity) {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                connected = true;
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return connected;
    }

    public void onClick(View view) {

    }

    /**
     * Reached from the poll, the refresh icon and the first check. pollTimer is cancelled before
     * launching so later ticks cannot start SplashActivity again while this activity finishes.
     */
    private void handleConnection() {
        try {
            if (isNetworkConnected(this)) {
                pollTimer.cancel();
                launchSplash();
            } else {
                noNetView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, which follows below; the window throws
        // if content is already set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Shared configuration set up before the layout is shown
        AppConstants.logKey = getApplicationContext().getResources().getString(R.string.logkey);
        // The loader is initialised once per process. Later creations of this screen find it
        // already inited and skip the default configuration.
        ImageLoader sessionManager = ImageLoader.getInstance();
        if (!sessionManager.isInited()) {
            sessionManager.init(ImageLoaderConfiguration.createDefault(this));
        }
        // Volley and image loader debug logging both follow the single AppConstants.config flag.
        VolleyLog.DEBUG = AppConstants.config;
        L.writeDebugLogs(AppConstants.config);
        setContentView(R.layout.activity_splash);
        context = this;
        noNetView = (RelativeLayout) findViewById(R.id.no_net_connection_view);
        // noNetView is assigned above because the task's UI step reads it.
        scheduleCheck();
        settingInternetText = (TextView) findViewById(R.id.setting_internet);
        settingInternetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsDialog();
            }
        });
        refreshButton = (ImageView) findViewById(R.id.refersh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryConnection();
            }
        });
    }

    /**
     * The dialog's only button dismisses it and opens the system Settings screen. The user returns
     * on their own, and polling, if it is running, picks up the new connection.
     */
    private void showSettingsDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getApplicationContext().getResources().getString(R.string.setting));
            dialog.setMessage(getApplicationContext().getResources().getString(R.string.setting_enable));
            dialog.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * The TimerTask runs on pollTimer's background thread, so it posts each tick to handler.
     * handler is bound to the thread calling startPolling, which is the UI thread when reached
     * from ConnectionCheckTask, so handleConnection runs there. The first tick comes at 0 ms and
     * then one every 2000 ms, e.g. at 0, 2 and 4 seconds, until a connection is found.
     */
    public void startPolling() {
        try {
            final Handler handler = new Handler();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                handleConnection();
                            } catch (Exception e) {
                                FirebaseCrash.log(TAG);
                                com.google.firebase.crash.FirebaseCrash.report(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            pollTimer.schedule(doAsynchronousTask, 0, 2000);
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Manual retry from the refresh icon. When connected it goes through handleConnection to the
     * next screen; when offline it shows a short toast centered on screen and leaves any polling
     * as it is.
     */
    public void retryConnection() {
        try {
            if (isNetworkConnected(this)) {
                handleConnection();
            } else {
                Toast toast = Toast.makeText(context,
                        getApplicationContext().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            com.google.firebase.crash.FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops polling so no tick can launch SplashActivity after the user has left.
        pollTimer.cancel();
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    class ConnectionCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                // A task may cancel its own timer inside run. The current run finishes and the
                // timer thread then ends, which keeps this check one-shot.
                timer.cancel();
                // The view change and startPolling's Handler both need the UI thread, so the
                // decision runs there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isNetworkConnected(SplashScreenActivity.this)) {
                            handleConnection();
                        } else {
                            noNetView.setVisibility(View.VISIBLE);
                            startPolling();
                        }
                    }
                });
            } catch (Exception e) {
                FirebaseCrash.log(TAG);
                com.google.firebase.crash.FirebaseCrash.report(e);
                e.printStackTrace();
            }
        }
    }
}
