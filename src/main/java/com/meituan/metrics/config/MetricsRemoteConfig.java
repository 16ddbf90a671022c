package com.meituan.metrics.config;

import android.text.TextUtils;

import java.util.List;

/**
 * The server's limits and switches for metrics. 0 limits mean no limit; the default switches are
 * on.
 */
public class MetricsRemoteConfig {
    public int dayLimit;
    public int dayLimitPerPage;
    public List<NormalRanges> normalRanges;
    public boolean loadPageEnable = true;
    public boolean loadCustom = true;
    public boolean appStartupTimerEnabled = true;

    public boolean isLoadPageEnable() {
        return loadPageEnable;
    }

    public boolean isLoadCustom() {
        return loadCustom;
    }

    public boolean isAppStartupTimerEnabled() {
        return appStartupTimerEnabled;
    }

    /**
     * A value range of one event group.
     */
    public static class NormalRanges {
        public String group;
        public double min;
        public double max;

        /**
         * 0 when the group matches and min <= value <= max, -1 below, 1 above; 2 for another group.
         */
        public int getRange(String eventGroup, double value) {
            if (!TextUtils.equals(group, eventGroup)) {
                return 2;
            }
            return value < min ? -1 : value > max ? 1 : 0;
        }
    }
}
