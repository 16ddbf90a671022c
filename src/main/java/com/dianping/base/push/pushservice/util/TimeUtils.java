/*
 * Estimates the current time from a server timestamp kept in process-safe preferences, together
 * with the elapsed-realtime reading taken when it was saved. saveServerTime records both values
 * and resetServerTime zeroes them. getCurrentTimeMillis adds the time elapsed since saving to the
 * server time, and uses the device clock when either value is zero. All three methods are
 * synchronized on the class.
 */
package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.os.SystemClock;

import com.dianping.base.push.pushservice.ProcessSafePreferences;

public class TimeUtils {
    public static final String LOCAL_TIME_ELAPSE_KEY = "localTimeElapse";
    public static final String SERVER_TIME_MILLIS_KEY = "serverTimeMillis";

    public synchronized static long getCurrentTimeMillis(Context context) {

        long localTimeElapse = 0;
        try {
            localTimeElapse = ProcessSafePreferences.getInstance(context).getLong(LOCAL_TIME_ELAPSE_KEY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long serverTimeMills = 0;
        try {
            serverTimeMills = ProcessSafePreferences.getInstance(context).getLong(SERVER_TIME_MILLIS_KEY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long currentTime;
        // Readings below the saved value, as after a reboot restarts elapsedRealtime, fall back to
        // the device clock. For example, saved at 5000 ms with server time 1000000 and read at
        // 8000 ms gives 1003000.
        if (localTimeElapse > 0 && serverTimeMills > 0 && SystemClock.elapsedRealtime() >= localTimeElapse) {
            // server_timestamp + (current_time - local_timestamp);
            // 用服务器返回的时间+（当前的时间-拿到服务器时间的时间）=实际的时间（有误差，但误差很小 几秒级）
            currentTime = serverTimeMills + (SystemClock.elapsedRealtime() - localTimeElapse);
        } else {
            currentTime = System.currentTimeMillis();
        }

        return currentTime;
    }

    public synchronized static void saveServerTime(Context context, long serverTimeMills) {
        // A null context or a non-positive server time clears the stored pair instead of saving
        // it. With a null context the reset is itself a no-op.
        if (context == null || serverTimeMills <= 0) {
            resetServerTime(context);
            return;
        }
        try {
            ProcessSafePreferences.getInstance(context).putLong(LOCAL_TIME_ELAPSE_KEY, SystemClock.elapsedRealtime());
            ProcessSafePreferences.getInstance(context).putLong(SERVER_TIME_MILLIS_KEY, serverTimeMills);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void resetServerTime(Context context) {
        if (context == null) {
            return;
        }
        try {
            ProcessSafePreferences.getInstance(context).putLong(LOCAL_TIME_ELAPSE_KEY, 0);
            ProcessSafePreferences.getInstance(context).putLong(SERVER_TIME_MILLIS_KEY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
