/*
 * Stand-in for the statistics SDKs the MSI map library reports to (a host): its page views and timings go
 * to the container's log.
 */
package com.meituan.msi.lib.map.utils;

import com.google.gson.JsonObject;
import com.meituan.msi.log.MsiLogger;

import java.util.Map;

public final class MapReporter {

    private MapReporter() {
    }

    /** The time at which the page's script made the call ("timestamp", ms), 0 when it gave none. */
    public static long getJsTime(JsonObject param) {
        return param != null && param.has("timestamp") ? param.get("timestamp").getAsLong() : 0;
    }

    public static void reportOcean(Map<String, Object> params) {
        MsiLogger.log("map view " + params);
    }

    public static void reportMetrics(Map<String, String> tags, Map<String, Float> values) {
        MsiLogger.log("map metrics " + values + " " + tags);
    }

    /** A map view went: nothing is kept for it. */
    public static void release() {
    }
}
