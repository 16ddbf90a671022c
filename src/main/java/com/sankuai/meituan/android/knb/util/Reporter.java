package com.sankuai.meituan.android.knb.util;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.monitor.HttpApiMonitorService;

import java.util.Map;

/**
 * The container's figures go to its monitor service: a value under a key (with the params'
 * "status" as code) and durations.
 */
public final class Reporter {

    private Reporter() {
    }

    public static void report(String key, Map<String, Object> params, long value) {
        Object status = params != null ? params.get("status") : null;
        int code = status instanceof Number ? ((Number) status).intValue() : 0;
        String command = params != null && params.get("scope") != null ? key + "/" + params.get("scope") : key;
        monitor().pv3(System.currentTimeMillis(), command, 0, 0, code, 0, (int) value, 0, "");
    }

    /** One event under the key. */
    public static void report(String key, Map<String, Object> params) {
        report(key, params, 1);
    }

    public static void reportDuration(String key, long millis) {
        monitor().pv3(System.currentTimeMillis(), key, 0, 0, 0, 0, 0, (int) millis, "");
    }

    private static HttpApiMonitorService monitor() {
        return HttpApiMonitorService.getInstance(KNBWebManager.getContext());
    }
}
