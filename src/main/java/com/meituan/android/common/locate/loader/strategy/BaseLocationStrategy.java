/*
 * Parses the config once in the constructor, so the values stay fixed for the strategy's lifetime.
 * The subclass supplies only the default timeout.
 */
package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.loader.LocationStrategy;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * The settings that every strategy reads from the loader's {@link LoadConfig}: "locationTimeout",
 * "gpsMinTime" and "gpsMinDistance" (numbers as text); the defaults stand where one is missing or
 * not a number.
 */
public abstract class BaseLocationStrategy implements LocationStrategy {
    private final long locationTimeout;
    private final long gpsTimeGap;
    private final float gpsDistanceGap;

    protected BaseLocationStrategy(LoadConfig config, long defaultTimeout) {
        locationTimeout = readLong(config, "locationTimeout", defaultTimeout);
        // Defaults: a GPS time gap of 1000 and a distance gap of 0.
        gpsTimeGap = readLong(config, "gpsMinTime", 1000);
        gpsDistanceGap = (float) readDouble(config, "gpsMinDistance", 0);
    }

    protected static long readLong(LoadConfig config, String key, long defaultValue) {
        // Parsed as a double and then truncated. For example, "2500.9" gives 2500 and "1e3" gives
        // 1000. "NaN" casts to 0, and a value too large for a long becomes Long.MAX_VALUE.
        return (long) readDouble(config, key, defaultValue);
    }

    private static double readDouble(LoadConfig config, String key, double defaultValue) {
        String value = config == null ? null : config.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed first, so " 500 " reads as 500.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            // Bad text is only logged and falls back to the default; it never throws.
            LogUtils.d("LoadConfig " + key + " is not a number: " + value);
            return defaultValue;
        }
    }

    protected static boolean isValid(LocationInfo info) {
        // A null info counts as invalid rather than throwing.
        return info != null && LocationUtils.isValidLocation(info.location);
    }

    @Override
    public long getLocationTimeout() {
        return locationTimeout;
    }

    @Override
    public long getGpsTimeGap() {
        return gpsTimeGap;
    }

    @Override
    public float getGpsDistanceGap() {
        return gpsDistanceGap;
    }
}
