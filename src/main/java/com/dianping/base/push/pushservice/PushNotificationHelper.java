/*
 * Keeps one instance per process, bound to the application context. recordMessage and
 * isMessageReceived share a JSON array of ids kept as a string in ProcessSafePreferences, and both
 * synchronize on the instance so a record's read, check and write are not interleaved in this
 * process. showNotification records the id first, then builds the notification keyed by the id's
 * hashCode.
 */
package com.dianping.base.push.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a push message as a notification and remembers the ids of the messages already handled
 * (the last MAX_IDS of them, under Preferences.MSG_IDS), so that one sent twice is dropped.
 */
public class PushNotificationHelper {
    private static final String TAG = "PushNotificationHelper";
    private static final String CHANNEL_ID = "dppush";
    private static final int MAX_IDS = 50;
    private static PushNotificationHelper instance;

    private final Context context;

    private PushNotificationHelper(Context context) {
        // Only the application context is kept, whatever context the first getInstance call
        // passes.
        this.context = context.getApplicationContext();
    }

    public static synchronized PushNotificationHelper getInstance(Context context) {
        if (instance == null) {
            // Once the instance exists, later calls ignore their context argument.
            instance = new PushNotificationHelper(context);
        }
        return instance;
    }

    private JSONArray readIds() {
        try {
            return new JSONArray(ProcessSafePreferences.getInstance(context).getString(Preferences.MSG_IDS, "[]"));
        } catch (Exception e) {
            // A missing or unparsable stored value reads as an empty list, so recording starts
            // afresh.
            return new JSONArray();
        }
    }

    public synchronized boolean isMessageReceived(String pushMsgId) {
        JSONArray ids = readIds();
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(pushMsgId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void recordMessage(String pushMsgId) {
        // Empty or null ids are never stored, and an id already present is not appended again, so
        // the list holds no duplicates.
        if (TextUtils.isEmpty(pushMsgId) || isMessageReceived(pushMsgId)) {
            return;
        }
        JSONArray ids = readIds();
        JSONArray kept = new JSONArray();
        // Keeps at most MAX_IDS - 1 of the newest ids so that, with the new one appended, the list
        // holds MAX_IDS; with 50 stored ids copying starts at index 1 and the oldest is dropped.
        for (int i = Math.max(0, ids.length() - MAX_IDS + 1); i < ids.length(); i++) {
            kept.put(ids.optString(i));
        }
        kept.put(pushMsgId);
        try {
            ProcessSafePreferences.getInstance(context).putString(Preferences.MSG_IDS, kept.toString());
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
    }

    /**
     * Shows "title" and "content"; a tap opens "url". The message's id is recorded.
     */
    public void showNotification(JSONObject msgJson) {
        String pushMsgId = msgJson.optString("pushmsgid");
        // Recording comes before the manager check, so the id is kept even when no notification
        // can be shown.
        recordMessage(pushMsgId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Android accepts repeated creation of the same channel id, so this runs on every
            // call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(msgJson.optString("title"))
                .setContentText(msgJson.optString("content"))
                .setAutoCancel(true);
        if (Push.environment != null) {
            builder.setSmallIcon(Push.environment.getSmallIcon());
        } else {
            builder.setSmallIcon(context.getApplicationInfo().icon);
        }
        String url = msgJson.optString("url");
        if (!TextUtils.isEmpty(url)) {
            // A tap goes through HWPushDetailActivity, which counts the click and opens the url.
            Intent realIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent intent = new Intent(context, HWPushDetailActivity.class);
            intent.setAction(Push.ACTION_CLICK_NOTIFICATION);
            intent.putExtra("realIntent", realIntent);
            intent.putExtra("jsonMsg", msgJson.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code comes from the id's hashCode with FLAG_UPDATE_CURRENT, so a later
            // message whose id hashes the same replaces the pending intent's extras.
            builder.setContentIntent(PendingIntent.getActivity(context, pushMsgId.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The same hashCode as notification id means a message whose id hashes equally replaces
        // the one already shown instead of adding another.
        manager.notify(pushMsgId.hashCode(), builder.build());
    }
}
