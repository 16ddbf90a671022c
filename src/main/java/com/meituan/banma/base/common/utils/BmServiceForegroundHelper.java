/*
 * Starts Android services with a fallback to foreground starts, and puts services into the
 * foreground with a notification. startService tries a plain start first and, on Android 8.0+,
 * retries with startForegroundService if that throws. startServiceCompat goes straight to the
 * foreground start on 8.0+. Both record each successful start through recordStart into a small
 * shared queue that dumpRecentStarts prints. A service launched by a foreground start is expected
 * to call startForeground or startForegroundCompat, which use the registered provider's
 * notification or, when none is set or it returns null, a default one on a low-importance channel.
 */
package com.meituan.banma.base.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.meituan.banma.base.common.log.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BmServiceForegroundHelper {

    public static final String TAG = "BmServiceForegroundHelper";

    /**
     * Extra set to true on every intent sent through startForegroundService here, so the started
     * service can tell it has to call startForeground.
     */
    public static final String KEY_START_FOREGROUND = "KEY_START_FOREGROUND";
    public static final String CHANNEL_ID_DEFAULT = "default";
    public static final String CHANNEL_NAME_OTHER = "其他";
    /**
     * The same notification id is passed to every startForeground call made here, so all services
     * put in the foreground by this helper post under one id.
     */
    public static final int NOTIFICATION_ID = -37201;
    private static FgNotificationProvider notificationProvider;
    /**
     * A concurrent queue because starts may be recorded from any calling thread; recordStart trims
     * it so it never holds more than four entries.
     */
    private static final ConcurrentLinkedQueue<String> recentStarts = new ConcurrentLinkedQueue<>();

    public static void  setNotificationProvider(FgNotificationProvider provider) {
        notificationProvider = provider;
    }

    public static String dumpRecentStarts() {
        StringBuilder sb = new StringBuilder();
        for (String record : recentStarts) {
            sb.append(record).append("\n");
        }
        return sb.toString();
    }

    public static void startService(@NonNull Context context, @NonNull Intent intent) {
        try {
            context.startService(intent);
            recordStart(intent, false);
        } catch (Exception e) {
            LogUtils.errorObject(TAG, "startService fail!\n" + Log.getStackTraceString(e));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(KEY_START_FOREGROUND, true);
                try {
                    context.startForegroundService(intent);
                    recordStart(intent, true);
                } catch (Exception ex) {
                    LogUtils.errorObject(TAG, "startForegroundService fail!\n" + Log.getStackTraceString(ex));
                }
            }
        }
    }

    public static void startServiceCompat(@NonNull Context context, @NonNull Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(KEY_START_FOREGROUND, true);
                context.startForegroundService(intent);
                recordStart(intent, true);
            } else {
                context.startService(intent);
                recordStart(intent, false);
            }
        } catch (Exception e) {
            LogUtils.errorObject(TAG, "startServiceCompat fail!\n" + Log.getStackTraceString(e));
        }
    }

    private static void recordStart(@NonNull Intent intent, boolean foregroundService) {
        // Trimming happens before the add, so the queue tops out at four: with four entries
        // present, one is dropped to leave three, then the new record makes four again.
        while (recentStarts.size() > 3) {
            recentStarts.poll();
        }
        // The time is in whole seconds, and the component part is empty when the intent names no
        // explicit component.
        String log = "fg=" + foregroundService + " time=" + (System.currentTimeMillis() / 1000) +
                " act=" + intent.getAction() +
                " cmp=" + (intent.getComponent() == null ? "" : intent.getComponent().getShortClassName());
        recentStarts.add(log);
        LogUtils.debugObject(TAG, "startService! " + log);
    }

    public static void startForegroundCompat(@NonNull Service service) {
        // Below 8.0 services are not required to go foreground, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BmServiceForegroundHelper.startForeground(service);
        }
    }

    public static void startForeground(@NonNull Service service) {
        try {
            Notification notification = null;
            if (notificationProvider != null) {
                notification = notificationProvider.getNotification();
            }
            if (notification == null) {
                notification = createDefaultNotification(service);
            }
            // Any failure here, including one thrown by the provider, is caught and logged, and
            // the service stays in the background.
            service.startForeground(NOTIFICATION_ID, notification);
            LogUtils.debugObject(TAG, "startForeground! Service=" + service.getClass().getSimpleName());
        } catch (Exception e) {
            LogUtils.errorObject(TAG, "startForeground fail!\n" + Log.getStackTraceString(e));
        }
    }

    private static Notification createDefaultNotification(Context context) {
        LogUtils.debugObject(TAG, "create default FgNotification.");
        Context appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = appContext.getSystemService(NotificationManager.class);
            // On 8.0+ a notification only shows if its channel exists, so the low-importance
            // default channel is created first; if the manager is unavailable, the notification is
            // still built with that channel id.
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID_DEFAULT, CHANNEL_NAME_OTHER,
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID_DEFAULT)
                .setContentTitle("")
                .setContentText("");
        return builder.build();
    }

    /**
     * Lets the app supply its own foreground notification. It is queried on every startForeground
     * call, so a provider set later applies to later starts.
     */
    public interface FgNotificationProvider {
        @NonNull
        Notification getNotification();
    }

}
