/*
 * Log provider for UUID events whose message, warning and exception callbacks all discard their
 * input.
 */
package com.meituan.uuid;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

@SuppressWarnings("unused")
class DefaultUUIDEventLogProvider implements UUIDEventLogProvider {
    @Override
    public void logMessage(String msg) {
    }

    @Override
    public void logWarning(String msg) {
    }

    @Override
    public void logException(Throwable e) {
    }

    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        Throwable throwable = tr;
        while (throwable != null) {
            if (throwable instanceof UnknownHostException) {
                return "";
            }
            throwable = throwable.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }
}
