/*
 * Turns incoming Firebase messages into local notifications. onMessageReceived checks the
 * notification block and the data map independently. For each one it builds a JSONObject with
 * title, body, icon and a receipt timestamp. showJsonNotification or showDataNotification then
 * reads those four keys back, puts them as extras on an intent for NotificationsActivity, and
 * hands that intent to showNotification, which displays it through NotificationHelper. The
 * notifier, sessionManager and notificationIntent fields are reassigned on every message, so they
 * carry nothing from one message to the next.
 */
package com.jalrano.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalrano.R;
import com.jalrano.activity.NotificationsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.NotificationHelper;
import com.google.firebase.messaging.RemoteMessage;
import unnamed.SessionManager2;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String logTag = MyFirebaseMessagingService.class.getSimpleName();
    private NotificationHelper notifier;
    private SessionManager2 sessionManager;
    /**
     * Reassigned by each show method just before use; it only ever holds the intent for the latest
     * message.
     */
    Intent notificationIntent;

    private void showNotification(Context context, String title, String message, String timestamp, Intent intent)
    {
        notifier = new NotificationHelper(context);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK makes a tap
        // open NotificationsActivity in a fresh task, clearing that task's existing activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.show(title, message, timestamp, intent);
    }

    private void showJsonNotification(JSONObject jsonObject)
    {
        try
        {
            // The object is copied by re-parsing its text. getString throws JSONException for a
            // missing key, so a payload lacking any of the four keys ends in the catch and shows
            // nothing.
            final JSONObject object = new JSONObject(jsonObject.toString());
            String title = object.getString("title");
            String body = object.getString("body");
            String icon = object.getString("icon");
            String timestamp = object.getString("timestamp");
            if(AppConstants.DEBUG) Log.e(logTag, "title: " + title);
            if(AppConstants.DEBUG) Log.e(logTag, "body: " + body);
            if(AppConstants.DEBUG) Log.e(logTag, "icon: " + icon);
            if(AppConstants.DEBUG) Log.e(logTag, "timestamp: " + timestamp);

            notificationIntent = new Intent(getApplicationContext(), NotificationsActivity.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("body", body);
            notificationIntent.putExtra("time", timestamp);
            notificationIntent.putExtra("icon", icon);

            if (notificationIntent != null)
                showNotification(getApplicationContext(), title, body, timestamp, notificationIntent);
        }
        catch (Exception e)
        {
            // Failures are printed locally and also sent to Firebase Crash as a non-fatal report
            // with the class tag as the log line.
            e.printStackTrace();
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Runs the same steps as showJsonNotification, but first logs the whole payload; it receives
     * the object built from the data map.
     */
    private void showDataNotification(JSONObject jsonObject)
    {
        if(AppConstants.DEBUG) Log.e(logTag, "push json: " + jsonObject.toString());
        try
        {
            final JSONObject object = new JSONObject(jsonObject.toString());
            String title = object.getString("title");
            String body = object.getString("body");
            String icon = object.getString("icon");
            String timestamp = object.getString("timestamp");
            if(AppConstants.DEBUG) Log.e(logTag, "title: " + title);
            if(AppConstants.DEBUG) Log.e(logTag, "body: " + body);
            if(AppConstants.DEBUG) Log.e(logTag, "icon: " + icon);
            if(AppConstants.DEBUG) Log.e(logTag, "timestamp: " + timestamp);

            notificationIntent = new Intent(getApplicationContext(), NotificationsActivity.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("body", body);
            notificationIntent.putExtra("time", timestamp);
            notificationIntent.putExtra("icon", icon);

            if (notificationIntent != null)
                showNotification(getApplicationContext(), title, body, timestamp, notificationIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        if(AppConstants.DEBUG) Log.e(logTag,"From: " + remoteMessage.getFrom());

        if (remoteMessage != null)
        {
            notifier = new NotificationHelper(getApplicationContext());
            sessionManager = new SessionManager2(getApplicationContext());

            // A message that has both a notification block and a data map passes both checks, so
            // it raises two notifications.
            if (remoteMessage.getNotification() != null)
            {
                if(AppConstants.DEBUG) Log.e(logTag, "Notification Body: " + remoteMessage.getNotification().getBody());
                try
                {
                    // The timestamp is the time of receipt on the device, on the 24-hour clock.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
                    // The notification block's own title is not read; the app name is always used
                    // as the title, and the icon is left empty.
                    String title = getApplicationContext().getResources().getString(R.string.app_name);
                    String message = remoteMessage.getNotification().getBody();

                    JSONObject notification = new JSONObject();
                    notification.put("title",title);
                    notification.put("body",message);
                    notification.put("icon","");
                    notification.put("timestamp",currentDateTimeString);

                    showJsonNotification(notification);
                }
                catch (JSONException e)
                {
                    if(AppConstants.DEBUG) Log.e(logTag, "Json Exception: " + e.getMessage());
                }
                catch (Exception e)
                {
                    if(AppConstants.DEBUG) Log.e(logTag, "Exception: " + e.getMessage());
                }
            }

            // An empty data map skips this block entirely, so a message with neither part shows
            // nothing.
            if (remoteMessage.getData().size() > 0)
            {
                if(AppConstants.DEBUG) Log.e(logTag, "Data Payload: " + remoteMessage.getData().toString());
                try
                {
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
                    // A missing data key gives null here. JSONObject.put with a null value removes
                    // the key, so the later getString for it throws, and no notification is shown
                    // for the data part.
                    String title = (String) remoteMessage.getData().get("title");
                    String message = (String) remoteMessage.getData().get("body");
                    String icon = (String) remoteMessage.getData().get("icon");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title",title);
                    jsonObject.put("body",message);
                    jsonObject.put("icon",icon);
                    jsonObject.put("timestamp",currentDateTimeString);

                    showDataNotification(jsonObject);
                }
                catch (Exception e)
                {
                    if(AppConstants.DEBUG) Log.e(logTag, "Exception: " + e.getMessage());
                }
            }
        }
    }
}
