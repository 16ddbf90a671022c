package com.meituan.mars.android.collector.provider;

/**
 * A GPS report for CollectorGpsReportInfoCache: an NMEA sentence, or the counts of satellites
 * in view and used in the fix.
 */
public class GpsInfo {
    public String nmea;
    public int view;
    public int available;
}
