/*
 * Keeps a single one-shot wakeup alarm that fires the reporter broadcast after a configured
 * interval. updateAlarm cancels any pending alarm, found through the cached static PendingIntent
 * or through the system, and sets a new one only when the config enables reporting. The receiver
 * calls updateAlarm again on each firing, so the alarms chain. Both public methods are
 * synchronized on the class, so they cannot interleave over the shared PendingIntent.
 */
package com.meituan.mars.android.collector.reporter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.meituan.mars.android.libmain.updater.ConfigCenter;
import com.meituan.mars.android.libmain.utils.LogUtils;

public class ReporterAlarmManager {


    /**
     * Two hours in milliseconds, used when the config has no interval entry.
     */
    private static final int defaultInterval = 2 * 60 * 60 * 1000;
    /**
     * Lookup and creation use the same request code and action, so both refer to the same
     * PendingIntent.
     */
    private static final int requestCode = 11200;

    /**
     * Cached between calls so that cancelAlarm can reach the last scheduled alarm.
     */
    private static PendingIntent pendingIntent = null;

    static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static synchronized void updateAlarm(Context context) {

        if (context == null) {
            LogUtils.d("ReporterAlarmManager updateAlarm context null");
            return;
        }

        final SharedPreferences sharedPreferences = ConfigCenter.getPreferences(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (pendingIntent == null) {
            Intent oldIntent = new Intent(ReporterAlarmReceiver.ACTION_TIMEOUT);
            oldIntent.setPackage(context.getPackageName());
            try {
                // FLAG_NO_CREATE returns an existing broadcast intent or null, so after a process
                // restart an alarm set earlier can still be found and cancelled without creating a
                // new one.
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, oldIntent, PendingIntent.FLAG_NO_CREATE);
            } catch (Throwable t) {
                LogUtils.log(ReporterAlarmManager.class, t);
            }
        }

        if (pendingIntent != null) {
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Throwable t) {
                LogUtils.log(ReporterAlarmManager.class, t);
            }
        }

        // When preferences are missing or reporting is disabled, the alarm stays cancelled.
        if (sharedPreferences == null) {
            LogUtils.d("ReporterAlarmManager updateAlarm sharedPreferences null");
        } else if (!sharedPreferences.getBoolean("enable_report", false)) {
            LogUtils.d("ReporterAlarmManager updateAlarm sharedPreferences sharedPreferences.getBoolean(ConfigCenter.ENABLE_REPORT, false) " + sharedPreferences.getBoolean("enable_report", false));
        } else {

            long currentRealTime = getElapsedRealtime();

            Intent intent = new Intent(ReporterAlarmReceiver.ACTION_TIMEOUT);
            intent.setPackage(context.getPackageName());

            try {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                long intervalTime = sharedPreferences.getLong("interval", defaultInterval);

                // Counted from boot, so wall-clock changes do not move it; for example, 1,000,000
                // ms plus the default 7,200,000 gives 8,200,000.
                long next_start_time = intervalTime + currentRealTime;

                LogUtils.d("ReporterAlarmManager current_time " + currentRealTime + " next_start " + next_start_time);

                // set schedules one firing only; repeats come from the receiver calling
                // updateAlarm again.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, next_start_time, pendingIntent);
            } catch (Exception e) {
                LogUtils.d("ReporterAlarmManager exception: " + e.getMessage());
            }
        }
    }

    /**
     * Any error, including a null context, is swallowed; if no alarm was cached in this process,
     * nothing is cancelled.
     */
    public static synchronized void cancelAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (null != pendingIntent) {
                alarmManager.cancel(pendingIntent);
            }
            LogUtils.d("ReporterAlarmManager has canceled alarm");
        } catch (Throwable t) {
        }
    }

}
