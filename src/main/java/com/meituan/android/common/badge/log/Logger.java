package com.meituan.android.common.badge.log;

/**
 * Where the badge engine writes its log.
 */
public interface Logger {
    void debug(String tag, String message);

    void verbose(String tag, String message);

    void error(String tag, String msg, Throwable throwable);

    void error(String tag, String msg);

    void warn(String tag, String msg);
}
