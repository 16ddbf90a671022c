// Stand-in for the MTShadow risk SDK's error log: its steps and failures go to logcat.
package com.meituan.mtshadow.util;

import android.util.Log;

public class ErrorLog {
    private static final String TAG = "MTShadow";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
