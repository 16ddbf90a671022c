package com.meituan.android.memoryleakmonitor;

import android.content.Context;
import android.widget.Toast;

/**
 * The memory leak monitor's logcat output, under one tag, and its toasts.
 */
public class Log {
    private static final String TAG = "MemoryLeakMonitor";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        android.util.Log.d(TAG, msg, tr);
    }

    public static void debug(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void info(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void log(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void log(String msg, Throwable tr) {
        android.util.Log.i(TAG, msg, tr);
    }

    /** Shows msg for the given Toast duration; nothing before the monitor is started. Main thread only. */
    public static void toast(String msg, int duration) {
        Context context = MemoryLeakMonitor.getInstance().getContext();
        if (context != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
