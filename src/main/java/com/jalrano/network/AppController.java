package com.jalrano.network;

import android.app.Application;

import unnamed.Initializer;

public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Set in onCreate, so it stays null until the application has been created.
     */
    private static AppController instance;

    static {
        // Runs once when the class is loaded, before onCreate.
        Initializer.init(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
