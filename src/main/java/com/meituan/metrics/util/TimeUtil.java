package com.meituan.metrics.util;

import android.os.Process;
import android.os.SystemClock;

import com.meituan.metrics.speedmeter.CustomProcessStartTimer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Today's local date as a number, e.g. 20240131; the same value all day.
     */
    public static long getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** A local date and time such as "2024-01-31 08:05:09". */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since boot, the clock of the speed meter. */
    public static long elapsedTimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    /** When the process started, on the elapsedTimeMillis clock; a time the app marked wins. */
    public static long processStartTime() {
        return CustomProcessStartTimer.startTime > 0 ? CustomProcessStartTimer.startTime : Process.getStartElapsedRealtime();
    }
}
