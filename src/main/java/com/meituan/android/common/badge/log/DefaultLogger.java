/*
 * Forwards each Logger call to android.util.Log at a fixed priority, passing the tag, message and
 * any throwable through unchanged.
 */
package com.meituan.android.common.badge.log;

import android.util.Log;

public class DefaultLogger implements Logger {
    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void verbose(String tag, String message) {
        // Verbose output is written at info priority, so it still shows under logcat filters set
        // to info.
        Log.i(tag, message);
    }

    @Override
    public void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
