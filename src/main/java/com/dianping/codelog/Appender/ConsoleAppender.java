/*
 * Mirrors log entries to Android logcat through one lazily created instance, printing only in
 * debug mode as AppUtils reports it; info goes to Log.i and errors to Log.e with the type as tag,
 * and category is unused.
 */
package com.dianping.codelog.Appender;

import android.util.Log;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.codelog.Utils.AppUtils;

/**
 * Model of output log to console.
 */
public final class ConsoleAppender implements Appender {

    private static ConsoleAppender instance = null;

    private ConsoleAppender() {

    }

    public static ConsoleAppender getInstance() {

        if (instance == null) {

            instance = new ConsoleAppender();
        }
        return instance;
    }

    @Override
    public void start() {

    }

    @Override
    public void writeInfo(String category, String type, String msg) {

        // Checked on every write, so output follows the current debug state.
        if (AppUtils.isDebugMode(NovaCodeLog.getAppContext())) {

            Log.i(type, msg);
        }
    }

    @Override
    public void writeError(String category, String type, String msg) {
        
        if (AppUtils.isDebugMode(NovaCodeLog.getAppContext())) {

            Log.e(type, msg);
        }
    }
}
