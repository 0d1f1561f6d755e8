/*
 * Handles a refreshed Firebase instance-ID token. It fetches the current token and writes it under
 * "regId" in the "ah_firebase" preferences and through SessionManager2. It then passes the token
 * to sendRegistrationToServer and announces it with a local "registrationComplete" broadcast that
 * carries it as the "token" extra.
 */
package com.jalrano.service;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import unnamed.AppConstants;
import unnamed.SessionManager2;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String logTag = MyFirebaseInstanceIDService.class.getSimpleName();

    private void sendRegistrationToServer(String token)
    {
        if(AppConstants.DEBUG) Log.e(logTag, "sendRegistrationToServer: " + token);
    }

    private void saveToken(String token)
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit() writes synchronously, so the token is stored before onTokenRefresh sends its
        // broadcast.
        editor.commit(); // commit changes

        SessionManager2 sessionManager = new SessionManager2(getApplicationContext());
        sessionManager.storeToken(token);
    }

    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();

        saveToken(token);
        sendRegistrationToServer(token);

        // LocalBroadcastManager delivers only inside this process, so only receivers registered
        // with it for this action get the token.
        Intent intent = new Intent("registrationComplete");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
