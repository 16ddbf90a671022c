/*
 * Forwards messages and stack traces to android.util.Log only while the LogReportSwitcher
 * singleton reports debug mode; otherwise every method does nothing. The flag is read on each
 * call, so switching it takes effect at once.
 */
package com.dianping.logreportswitcher;

import android.util.Log;

public class XLog {

    /**
     * Takes only an Error, so handlers catching AssertionError or InternalError can pass it
     * directly.
     */
    public static void logThrowable(String tag, Error e) {
        if (LogReportSwitcher.getInstance().isDebug()) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    public static void logException(String tag, Exception e) {
        if (LogReportSwitcher.getInstance().isDebug()) {
            Log.e(tag, Log.getStackTraceString(e));
        }
    }

    public static void logInfo(String tag, String message) {
        if (LogReportSwitcher.getInstance().isDebug()) {
            Log.i(tag, message);
        }
    }

    public static void logInfoWithThrowable(String tag, String message, Throwable e) {
        if (LogReportSwitcher.getInstance().isDebug()) {
            // Unlike logInfo, appends the throwable's stack trace to the info message.
            Log.i(tag, message, e);
        }
    }

    public static void logError(String tag, String message) {
        if (LogReportSwitcher.getInstance().isDebug()) {
            Log.e(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (LogReportSwitcher.getInstance().isDebug()) {
            Log.d(tag, message);
        }
    }

}
