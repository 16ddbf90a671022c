/*
 * Static logging front end that routes every call into logMessage. logMessage drops an empty tag
 * or message, then forwards to the installed ILog if one is set. With no logger it prints to
 * Logcat, but only after setEnabled(true). The varargs methods join their non-empty parts with no
 * separator. The object methods log toString and skip a null object or empty tag. Both settings
 * are plain static fields, so a change applies to every caller at once.
 */
package com.meituan.banma.base.common.log;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    /**
     * Gates only direct Logcat output; once a logger is installed it receives messages whatever
     * this flag says.
     */
    private static boolean enabled;

    private static ILog logger;

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    public static void setLogger(ILog logger) {
        LogUtils.logger = logger;
    }

    public static void info(String tag, String... strs) {
        logParts(Log.INFO, tag, strs);
    }
    public static void verbose(String tag, String... strs) {
        logParts(Log.VERBOSE, tag, strs);
    }
    public static void warn(String tag, String... strs) {
        logParts(Log.WARN, tag, strs);
    }
    public static void debug(String tag, String... strs) {
        logParts(Log.DEBUG, tag, strs);
    }
    public static void error(String tag, String... strs) {
        logParts(Log.ERROR, tag, strs);
    }


    public static void debugObject(String tag, Object obj) {
        if (TextUtils.isEmpty(tag) || obj == null) {
            return;
        }
        logMessage(Log.DEBUG, tag, obj.toString());
    }

    /**
     * The prefix is concatenated as is, so a null prefix appears as the text "null" at the start
     * of the message.
     */
    public static void debugWithPrefix(String tag, String prefix, Object obj) {
      if (TextUtils.isEmpty(tag) || obj == null) {
            return;
      }
      logMessage(Log.DEBUG, tag, prefix + obj.toString());
    }

    public static void errorObject(String tag, Object obj) {

        if (TextUtils.isEmpty(tag) || obj == null) {
            return;
        }
        logMessage(Log.ERROR, tag, obj.toString());
    }


    /**
     * With no logger the stack trace is turned into text and logged at error level, which still
     * needs enabled; with a logger the Throwable itself is passed on.
     */
    public static void logException(String logTag, Throwable e) {
        if (logger == null) {
            errorObject(logTag, Log.getStackTraceString(e));
        } else {
            logger.logThrowable(logTag, e);
        }
    }

    /**
     * Null and empty parts are skipped and the rest joined directly, e.g. ("a", null, "b") gives
     * "ab"; if every part is empty the message is empty and logMessage drops it.
     */
    private static void logParts(int priority, String tag, String...parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                builder.append(part);
            }
        }
        logMessage(priority, tag, builder.toString());
    }

    /**
     * Single exit point for all levels: the empty check here applies to every public method,
     * including the varargs ones after joining.
     */
    private static void logMessage(int priority, String tag, String msg) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            return;
        }
        if (logger == null) {
          printLog(priority, tag, msg);
        } else {
            logger.log(priority, tag, msg);
        }
    }

    private static void printLog(int priority, String tag, String msg) {
        if(enabled) {
            Log.println(priority, tag, msg);
        }
    }

}
