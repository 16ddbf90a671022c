package com.dianping.imagemanager.base;

/**
 * Where the host takes the image library's code log; set on IMBaseEnvironment.codeLog.
 */
public interface IMCodeLog {
    void i(Class<?> cls, String tag, String message);

    void e(Class<?> cls, String tag, String message);
}
