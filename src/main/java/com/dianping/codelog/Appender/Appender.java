package com.dianping.codelog.Appender;

/**
 * Model of logging resoure
 */
public interface Appender {

    /**
     * Called by NovaCodeLog.init for every appender added from the config.
     */
    void start();

    /**
     * when to write info log.
     */
    void writeInfo(String categroy, String type, String msg);

    /**
     * when to write error log.
     */
    void writeError(String categroy, String type, String msg);
}
