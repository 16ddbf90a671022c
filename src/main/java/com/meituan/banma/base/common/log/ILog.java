package com.meituan.banma.base.common.log;

/**
 * Where LogUtils hands its lines when the host installs one.
 */
public interface ILog {
    void log(int priority, String tag, String msg);

    void logThrowable(String tag, Throwable e);
}
