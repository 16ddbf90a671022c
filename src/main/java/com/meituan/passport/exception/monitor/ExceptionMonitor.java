/*
 * Writes passport errors and events to android.util.Log under one tag through a single shared
 * instance; init and install both just store the application context.
 */
package com.meituan.passport.exception.monitor;

import android.content.Context;
import android.util.Log;

import com.meituan.passport.exception.ApiException;

/**
 * Records the errors of the passport flows (server error codes, failed requests, logouts) in the
 * log, for the monitoring that reads it.
 */
public class ExceptionMonitor {
    private static final String TAG = "PassportMonitor";
    private static final ExceptionMonitor instance = new ExceptionMonitor();
    private static Context context;

    public static ExceptionMonitor getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // A null context is ignored and keeps any earlier one; the application context is stored
        // so the static field holds no activity.
        if (context != null) {
            ExceptionMonitor.context = context.getApplicationContext();
        }
    }

    public static void install(Context context) {
        init(context);
    }

    public void report(Throwable error) {
        if (error instanceof ApiException) {
            ApiException e = (ApiException) error;
            // getMessage() prefers an app-set message, so that text is what gets logged.
            Log.w(TAG, "api error " + e.code + " (" + e.type + "): " + e.getMessage());
        } else {
            Log.w(TAG, "error", error);
        }
    }

    public void report(String event, String detail) {
        Log.i(TAG, event + ": " + detail);
    }
}
