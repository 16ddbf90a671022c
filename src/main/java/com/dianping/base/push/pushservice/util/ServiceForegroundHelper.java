/*
 * Puts a service into the foreground with a blank notification, starts services the way the API
 * level and push settings require, and drops the foreground state again. startForeground skips
 * some device and OS combinations. On API 26 and later it only acts when Push.daemonEnabled is
 * false and Push.targetSdkVersion is at least 26. startServiceCompat uses startForegroundService
 * under that same condition, so a service started that way gets its matching startForeground call.
 */
package com.dianping.base.push.pushservice.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.dianping.base.push.pushservice.Push;

public class ServiceForegroundHelper {
    private static final int FOREGROUND_NOTIFICATION_ID = -37201; // magical number.

    public static void startForeground(@NonNull Service service) {
        if (service == null) {
            return;
        }

        try {
            String brand = Build.BRAND.toLowerCase();
            int versionCode = Build.VERSION.SDK_INT;
            // Skipped for two device brands on API 21 and 22, matched by a lowercase substring of
            // Build.BRAND.
            if ( (brand.contains("coolpad") || brand.contains("vivo")) && (versionCode == Build.VERSION_CODES.LOLLIPOP || versionCode == Build.VERSION_CODES.LOLLIPOP_MR1)) {
                return;
            }
            // On API 24 the decision is left to ROMUtils.isNoForegroundRom.
            if (versionCode == Build.VERSION_CODES.N && ROMUtils.isNoForegroundRom()) return;

            Notification notification = new Notification.Builder(service).setContentTitle("").setContentText("").build();

            // API levels 18 through 25 fall to the final else, which makes the same call as this
            // branch. On API 26 and later, nothing is started unless the push condition below
            // holds.
            if (Build.VERSION.SDK_INT < 18) {
                service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);

            } else if (Build.VERSION.SDK_INT >= 26) {
                // Build.VERSION.SDK_INT >= 26
                if (!Push.daemonEnabled && Push.targetSdkVersion >= 26) {
                    NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel;
                    // IMPORTANCE_NONE and no sound keep the channel silent; the channel is
                    // created before every foreground start.
                    notificationChannel = new NotificationChannel("pushbg", "pushbg", NotificationManager.IMPORTANCE_NONE);
                    notificationChannel.setSound(null, null);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    // This notification is built with the channel id, which API 26 needs. The
                    // notification built above has no channel and is not used on this path.
                    service.startForeground(FOREGROUND_NOTIFICATION_ID, new Notification.Builder(service, "pushbg").setContentTitle("").setContentText("").build());
                }

            } else {
                service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            }
        } catch (Throwable ignored) {
            //ignored.
        }
    }
    //targetSdkVersion >= 26 时 可以用这个API启动服务
    public static void startServiceCompat(@NonNull Context context, @NonNull Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            if (!Push.daemonEnabled
                    && Push.targetSdkVersion >= 26) {
                // The started service is then expected to call startForeground, which this class's
                // startForeground does under the same condition.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            context.startService(intent);
        }
    }

    public static void stopForeground(@NonNull Service service) {
        if (service == null) {
            return;
        }
        // Passing true also removes the foreground notification.
        service.stopForeground(true);
    }

}
