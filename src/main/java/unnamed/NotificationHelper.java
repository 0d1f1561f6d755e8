/*
 * Builds and posts one status-bar notification per call. On Android 8 and later it first registers
 * the "push" channel. It then derives a notification id from the current time, wraps the given
 * intent in an immutable PendingIntent under that id, and posts a big-text notification that
 * closes when tapped.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jalrano.R;

/**
 * Posts a push message as a status-bar notification; tapping it starts the given intent.
 */
public class NotificationHelper {
    public static final String TAG = NotificationHelper.class.getSimpleName();
    /** The channel every push notification is posted on (Android 8 and later need one). */
    private static final String CHANNEL_ID = "push";

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Shows title and message, with the time the message arrived as the sub-text. Each message
     * gets its own notification id, so a newer one does not replace an older one.
     */
    public void show(String title, String message, String timestamp, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists leaves the user's settings for it in
            // place, so repeating this on every show does not reset them.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Epoch milliseconds are far above Integer.MAX_VALUE (2,147,483,647). The remainder keeps
        // the value within 0 to 2,147,483,646, so the int cast never turns negative. Two calls in
        // the same millisecond get the same id, and the second notification replaces the first.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        // Using the id as the request code keeps each PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timestamp)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
