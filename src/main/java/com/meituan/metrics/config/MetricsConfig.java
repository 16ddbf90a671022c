package com.meituan.metrics.config;

import com.meituan.snare.DefaultStrategy;
import com.meituan.snare.Strategy;

/**
 * What the app tells the metrics library about itself. Each value is asked for when a report is
 * built, so it may change while the app runs.
 */
public abstract class MetricsConfig {

    public abstract String getUuid();

    /** The token that the report server files this app's metrics under. */
    public abstract String getToken();

    public String getApkHash() {
        return "";
    }

    public String getUserId() {
        return "";
    }

    public String getCh() {
        return "";
    }

    public long getCityId() {
        return -1;
    }

    /** Which caught crashes the crash statistics record: by default a few of each type a day. */
    public Strategy getCrashStrategy() {
        return new DefaultStrategy();
    }

    /** At most this many crashes are kept in the cache database. */
    public int getMaxCrashCount() {
        return 50;
    }

    /** At most this many cached crashes are read for one report. */
    public int getCrashReportLimit() {
        return 20;
    }
}
