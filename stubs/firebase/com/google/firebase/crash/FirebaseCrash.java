/*
 * Stand-in for Firebase Crash Reporting, which is not served here: it keeps the two calls the app
 * makes and writes them to the Android log instead of a crash service.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    /** Records a breadcrumb: here, a log line. */
    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** Records a caught exception: here, a log line with its stack trace. */
    public static void report(Throwable throwable) {
        Log.w(TAG, "report", throwable);
    }
}
