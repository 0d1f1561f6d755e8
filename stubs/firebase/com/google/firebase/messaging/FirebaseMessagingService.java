/*
 * Stand-in for Firebase's messaging service base class, which is not served here: a plain Service;
 * push delivery is the host's part, so a test or the start harness hands a RemoteMessage to the
 * app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Called for each push message delivered to the app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
