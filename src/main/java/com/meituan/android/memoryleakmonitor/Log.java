package com.meituan.android.memoryleakmonitor;

/**
 * The memory leak monitor's logcat output, under one tag.
 */
public class Log {
    private static final String TAG = "MemoryLeakMonitor";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        android.util.Log.d(TAG, msg, tr);
    }
}
