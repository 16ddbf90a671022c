package com.meituan.uuid;

/**
 * Receives what the uuid code logs.
 */
public interface UUIDEventLogProvider {
    void logMessage(String msg);

    void logWarning(String msg);

    void logException(Throwable e);
}
