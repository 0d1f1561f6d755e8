/*
 * Drives the app from its launcher entry the way a user does, in one Robolectric test. It starts
 * the stub server, points the app at it through the jalrano.baseUrl property, grants the requested
 * permissions and resolves the launcher activity. It then builds each screen in turn, prints its
 * visible texts, and waits with waitForNextStartedActivity for the next intent. The walk ends when
 * no screen starts within WAIT_MS or after MAX_SCREENS, and the class names seen must match the
 * expected trail.
 */
package com.jalrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * "Start the app" like a user: resolve the MAIN/LAUNCHER activity from the manifest, launch it, then follow every
 * activity it starts (including ones started later from Timer threads / delayed handlers), printing each screen.
 * The stub back end (stubs/server) is started first and the app is pointed at it.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {
    /**
     * Caps the walk, so screens that keep starting one another still end the test.
     */
    static final int MAX_SCREENS = 10;
    /**
     * Read from the appstart.waitMs system property, falling back to 7000 ms when it is not set.
     */
    static final long WAIT_MS = Long.getLong("appstart.waitMs", 7000); // how long a screen may sit before "settled"

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.shared();
        System.setProperty("jalrano.baseUrl", server.baseUrl());
        System.out.println("STUB SERVER " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The user allows every permission the app asks for at its start.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Granted before the first screen is built, so that screen's permission checks already
        // pass.
        shadowOf(app).grantPermissions(asked);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertFalse("no MAIN/LAUNCHER activity in the manifest", found.isEmpty());
        // The first match is taken when several activities declare MAIN/LAUNCHER.
        String launcherName = found.get(0).activityInfo.name;
        Intent intent = new Intent(launcher).setClassName(app.getPackageName(), launcherName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        long t0 = System.currentTimeMillis();
        List<String> trail = new ArrayList<>();
        ActivityController<? extends Activity> previous = null;
        // intent becomes null once a wait times out, which ends the walk; screen counts from 1, so
        // at most MAX_SCREENS are built.
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            // The started intent names its target by class name, which is loaded here to build the
            // next activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (previous != null) {
                previous.pause().stop(); // the old screen goes to the back stack, as on a device
            }
            // setup() runs the create, start and resume steps; the idle that follows runs what
            // those steps posted to the main looper before the texts are read.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            trail.add(cls.getSimpleName());
            System.out.println("SCREEN " + screen + " at +" + (System.currentTimeMillis() - t0) + " ms: "
                    + cls.getName() + " texts=" + visibleTexts(activity));

            intent = waitForNextStartedActivity(activity, app);
            previous = controller;
        }
        System.out.println("TRAIL " + trail);
        // The walk must stop at the login screen after the two splash screens; the final wait
        // returned null there, since the trail holds only three names while ten screens were
        // allowed.
        assertEquals("[SplashScreenActivity, SplashActivity, LoginActivity]", trail.toString());
    }

    /** Idle the main looper (advancing its fake clock with real time) until something is started, or WAIT_MS passes. */
    static Intent waitForNextStartedActivity(Activity activity, Application app) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            // Each pass moves the fake clock 50 ms, and the sleep below lets about 50 real ms
            // pass, so delayed posts fire close to their real time: a 3000 ms delay runs after
            // about 60 passes.
            main.idleFor(Duration.ofMillis(50)); // runs posted work, incl. runOnUiThread from Timer threads
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // Checked second, for screens started through the application context rather than
                // through the activity.
                next = shadowOf(app).getNextStartedActivity(); // started from the application context
            }
            if (next != null || System.currentTimeMillis() > deadline) {
                // Returns null at the deadline, which the caller takes as the end of the walk.
                return next;
            }
            Thread.sleep(50); // let java.util.Timer / executor threads run in real time
        }
    }

    static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (tv.getHint() != null) {
                out.add("[hint:" + tv.getHint() + "]");
            }
        } else {
            // e.g. TextInputLayout, which takes the hint over from its EditText and draws it itself
            try {
                // Reflection reaches getHint on any view class that declares it, without the code
                // depending on that class.
                Object hint = v.getClass().getMethod("getHint").invoke(v);
                if (hint instanceof CharSequence && ((CharSequence) hint).length() > 0) {
                    out.add("[hint:" + hint + "]");
                }
            } catch (ReflectiveOperationException ignored) {
                // no getHint()
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
