/*
 * Every method ends in logInfo or logError. Each sends to the host's IMCodeLog when one is set and
 * then to logcat through the library's Log; the rest are plain aliases.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMCodeLog;

/**
 * Writes the image library's code log: to the IMCodeLog that the host set on IMBaseEnvironment,
 * and to logcat.
 */
public class CodeLogUtils {

    /**
     * Without a class, logcat gets a fixed library tag.
     */
    private static String tag(Class<?> cls) {
        return cls == null ? "imagemanager" : cls.getSimpleName();
    }

    public static void log(Class<?> cls, String message) {
        logInfo(cls, null, message);
    }

    public static void logWithTag(Class<?> cls, String tag, String message) {
        logInfo(cls, tag, message);
    }

    public static void logInfo(Class<?> cls, String tag, String message) {
        // The code log is read on each call, so a host may set it at any time.
        IMCodeLog codeLog = IMBaseEnvironment.getInstance().codeLog;
        if (codeLog != null) {
            codeLog.i(cls, tag, message);
        }
        // Log.d prints only while debug is enabled, so info lines reach logcat only then;
        // logError's Log.e always prints.
        Log.d(tag(cls), message);
    }

    public static void debug(Class<?> cls, String tag, String message) {
        logInfo(cls, tag, message);
    }

    public static void logError(Class<?> cls, String message) {
        logError(cls, null, message);
    }

    public static void logErrorMessage(Class<?> cls, String message) {
        logError(cls, null, message);
    }

    public static void error(Class<?> cls, String message) {
        logError(cls, null, message);
    }

    public static void error(Class<?> cls, String tag, String message) {
        logError(cls, tag, message);
    }

    public static void logError(Class<?> cls, String tag, String message) {
        IMCodeLog codeLog = IMBaseEnvironment.getInstance().codeLog;
        if (codeLog != null) {
            codeLog.e(cls, tag, message);
        }
        Log.e(tag(cls), message);
    }
}
