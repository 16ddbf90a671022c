/*
 * Sends messages to Android logcat at a chosen level. Long text is cut into pieces of at most 4000
 * characters so each piece fits in one log entry.
 */
package com.meituan.android.common.dfingerprint.utils.log;

import android.util.Log;

public class WTLog {
    private static void printMsg(String tag, String msg, LogLevel level) {
        // A 9000-character message goes out as [0,4000), [4000,8000) and [8000,9000); a message of
        // exactly 4000 characters goes out whole.
        if (msg.length() > 4000) {
            for (int i = 0; i < msg.length(); i += 4000) {
                // The last piece ends at the message length rather than at i+4000, which keeps
                // substring in bounds.
                if (i + 4000 < msg.length())
                    sendToLogcat(tag, msg.substring(i, i + 4000), level);
                else
                    sendToLogcat(tag, msg.substring(i, msg.length()), level);
            }
        } else {
            sendToLogcat(tag, msg, level);
        }
    }

    private static void sendToLogcat(String tag, String msg, LogLevel level) {
        // Every enum value has its own branch, so the final Log.i is reached only for a null
        // level.
        if (level == LogLevel.debug) {
            Log.d(tag, msg);
        } else if (level == LogLevel.info) {
            Log.i(tag, msg);
        } else if (level == LogLevel.error) {
            Log.e(tag, msg);
        } else if (level == LogLevel.verbose) {
            Log.v(tag, msg);
        } else if (level == LogLevel.warning) {
            Log.w(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    enum LogLevel {
        info, debug, error, verbose, warning
    }

    /**
     * Package-private entry points used by DFPLog; each one only fixes the level.
     */
    static void d(String tag, String msg) {
        WTLog.printMsg(tag, msg, LogLevel.debug);
    }

    static void e(String tag, String msg) {
        WTLog.printMsg(tag, msg, LogLevel.error);
    }

    static void i(String tag, String msg) {
        WTLog.printMsg(tag, msg, LogLevel.info);
    }

    static void v(String tag, String msg) {
        WTLog.printMsg(tag, msg, LogLevel.verbose);
    }

    static void w(String tag, String msg) {
        WTLog.printMsg(tag, msg, LogLevel.warning);
    }

}
