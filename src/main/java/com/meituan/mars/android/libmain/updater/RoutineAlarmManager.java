/*
 * Sets a one-shot wake-up alarm that broadcasts RoutineAlarmReceiver.ACTION_TIMEOUT to this app's
 * package. Each call cancels the PendingIntent kept from the previous call and re-arms only while
 * the "enable_report" preference is true. RoutineAlarmReceiver calls updateAlarm again when the
 * alarm fires, which is what makes the alarm repeat.
 */
package com.meituan.mars.android.libmain.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.meituan.mars.android.libmain.utils.LogUtils;

public class RoutineAlarmManager {

    private static final String TAG = RoutineAlarmManager.class.getSimpleName();
    /**
     * Two hours, 7,200,000 ms, used when no "interval" preference is stored.
     */
    private static final int INTERVAL_MILLIS = 2 * 60 * 60 * 1000;

    /**
     * Kept so the next call can cancel it. Access is guarded by the class lock of the synchronized
     * updateAlarm.
     */
    private static PendingIntent pendingIntent = null;

    /**
     * 取消旧闹钟，并在开启上报时设置下一次闹钟
     */
    synchronized static void updateAlarm(Context context) {
        if (context == null) {
            LogUtils.d(TAG + " updateAlarm context null");
            return;
        }
        SharedPreferences sharedPreferences = ConfigCenter.getPreferences(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent != null && alarmManager != null) {
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Throwable e) {
                LogUtils.log(RoutineAlarmManager.class, e);
            }
        }
        if (sharedPreferences == null) {
            LogUtils.d(TAG + " updateAlarm sharedPreferences null");
            return;

        }
        // Because this return comes after the cancel above, disabling reporting stops the alarm
        // chain at the next call.
        if (!sharedPreferences.getBoolean("enable_report", false)) {
            LogUtils.d(TAG + " updateAlarm sharedPreferences sharedPreferences.getBoolean(ConfigCenter.ENABLE_REPORT, false) " +
                    sharedPreferences.getBoolean("enable_report", false));
            return; //未开启上报时不再设置闹钟
        }

        // elapsedRealtime counts from boot including deep sleep, which matches
        // ELAPSED_REALTIME_WAKEUP. Example: now at 1,000,000 ms with no stored interval gives
        // nextStart 8,200,000.
        final long currentTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(RoutineAlarmReceiver.ACTION_TIMEOUT);
        // Setting the package limits delivery of the broadcast to this app.
        intent.setPackage(context.getPackageName());
        try {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            long interval = sharedPreferences.getLong("interval", INTERVAL_MILLIS);
            final long nextStart = currentTime + interval;
            LogUtils.d(TAG + " current_time " + currentTime + " next_start " + nextStart);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextStart, pendingIntent);
                LogUtils.d(TAG + " alarmManager set complete!");

            } else {
                LogUtils.d(TAG + " alarmManager is null!");
            }
        } catch (Exception e) {
            LogUtils.d(TAG + " exception: " + e.getMessage());
        }
    }


}
