/*
 * Application class that enables AppCompat vector drawables from resources as soon as the class
 * loads, and keeps the running instance in a static field once onCreate runs.
 */
package com.jalrano.network;

import android.support.v7.app.AppCompatDelegate;
import android.app.Application;


public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController instance;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
