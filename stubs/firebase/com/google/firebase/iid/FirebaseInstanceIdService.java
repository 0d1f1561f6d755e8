/*
 * Stand-in for Firebase's token-refresh service base class, which is not served here: a plain
 * Service; the host (a test or the start harness) calls onTokenRefresh on the app's subclass.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    /** Called when the push token changes. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
