package com.dianping.monitor;

import com.dianping.logreportswitcher.LogReportSwitcher;

/**
 * CAT settings shared by the monitors: whether React Native metrics go through their own sender
 * (the "mrnmetrics" log switch), and how that sender batches.
 */
public class CatGlobalConfig {

    /** A flush starts once more than this many items wait. */
    private static final int METRIC_BATCH_SIZE = 50;
    /** Items wait at most this long before they are sent. */
    private static final long METRIC_FLUSH_INTERVAL_MILLIS = 15 * 1000L;

    public static boolean isMrnMetricEnabled() {
        return LogReportSwitcher.getInstance().isEnabled("mrnmetrics");
    }

    public static int getMetricBatchSize() {
        return METRIC_BATCH_SIZE;
    }

    public static long getMetricFlushInterval() {
        return METRIC_FLUSH_INTERVAL_MILLIS;
    }
}
