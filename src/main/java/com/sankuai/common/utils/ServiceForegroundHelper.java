package com.sankuai.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service so that it may run while the app is in the background: from Android O on, as a
 * foreground service that shows a low-importance notification.
 */
public class ServiceForegroundHelper {
    private static final String CHANNEL_ID = "service_foreground";
    private static final int NOTIFICATION_ID = 0x5f0;

    private ServiceForegroundHelper() {
    }

    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Called by the started service, which must go to the foreground soon after such a start. */
    public static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getApplicationInfo().loadLabel(service.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(service.getApplicationInfo().icon != 0 ? service.getApplicationInfo().icon : android.R.drawable.stat_notify_sync)
                .setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()))
                .build();
        service.startForeground(NOTIFICATION_ID, notification);
    }
}
