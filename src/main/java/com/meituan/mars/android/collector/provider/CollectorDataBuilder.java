package com.meituan.mars.android.collector.provider;

/**
 * Version of the collector's record format, sent with the megrez log.
 */
public class CollectorDataBuilder {
    public static final String collectver = "1";
}
