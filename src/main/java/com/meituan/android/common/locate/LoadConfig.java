package com.meituan.android.common.locate;

/**
 * Named settings for a location loader, such as "locationTimeout" or "gpsMinTime", each kept as
 * text.
 */
public interface LoadConfig {
    void set(String key, String value);

    String get(String key);
}
