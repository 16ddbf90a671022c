package com.meituan.mars.android.libmain.provider;

import com.meituan.mars.android.libmain.MtLocation;

/**
 * Remembers the last locations delivered, so that a failure report can tell whether and where
 * the listener was last served. A report is due once per failure streak.
 */
public class SnifferInfoProvider {
    private static final int MAX_RECORDS = 5;
    private static final StringBuilder reportInfo = new StringBuilder();
    private static int records = 0;
    private static boolean reported = false;

    public static synchronized void recordLocation(MtLocation location) {
        if (location == null) {
            return;
        }
        if (records >= MAX_RECORDS) {
            reportInfo.setLength(0);
            records = 0;
        }
        reportInfo.append(" [").append(location.getProvider()).append(' ')
                .append(location.getTime()).append(' ').append(location.getAccuracy()).append(']');
        records++;
        reported = false;
    }

    public static synchronized boolean needReport() {
        return !reported;
    }

    public static synchronized String getReportInfo() {
        return reportInfo.toString();
    }

    public static synchronized void clearReportInfo() {
        reportInfo.setLength(0);
        records = 0;
    }

    /**
     * Marks the streak as reported; the next delivered location starts a new one.
     */
    public static synchronized void reset() {
        reported = true;
    }
}
