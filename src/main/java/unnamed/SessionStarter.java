/*
 * Looks up NotificationManager through the context's system service and calls cancelAll on it,
 * which Android limits to this app's own notifications; a null lookup result skips the call
 * silently.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Run by LoginActivity each time it comes to the front: clears the app's push notifications from
 * the status bar, since the user is about to start a new session.
 */
public class SessionStarter {

    /**
     * Cancels every notification this app has posted.
     */
    public static void start(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
