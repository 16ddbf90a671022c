/*
 * Throttles duplicate crash reports. Identical crash text is reported at most once per 10 seconds,
 * and only the five most recently touched texts are tracked.
 */
package com.sankuai.mtflutter.mt_flutter_route.dartmonitor.dart_exception_monitor;

import java.util.LinkedHashMap;
import java.util.Map;

public class DartExceptionReportCategory {
    private static final int REPORT_INTERVAL_MILLIS = 10 * 1000;
    private static final int MAX_CRASH_CACHE_COUNT = 5;

    /**
     * The true flag makes the order follow access, so removeEldestEntry evicts the least recently
     * touched text when a sixth arrives.
     */
    LinkedHashMap<String, Long> mCrashReportLRU = new LinkedHashMap<String, Long>(MAX_CRASH_CACHE_COUNT, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return this.size() > MAX_CRASH_CACHE_COUNT;
        }
    };

    public boolean shouldReportCrash(String reportContent) {
        // Example: text seen at t=0 ms is reported, at 4000 ms it is suppressed, and at 10000 ms
        // it is reported and stamped again.
        if (!mCrashReportLRU.containsKey(reportContent) ||
                System.currentTimeMillis() - mCrashReportLRU.get(reportContent) >= REPORT_INTERVAL_MILLIS) {
            mCrashReportLRU.put(reportContent, System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
