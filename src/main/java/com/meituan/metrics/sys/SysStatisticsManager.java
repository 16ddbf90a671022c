/*
 * A singleton whose init reads the total and available storage the first time it runs and records
 * one event in the cache manager. The anonymous event uses available storage as its value. Its
 * JSON carries both figures, each as its own metric with empty tags.
 */
package com.meituan.metrics.sys;

import android.content.Context;

import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the device's storage figures once per process and records them as a metrics event.
 */
public class SysStatisticsManager {
    private static final SysStatisticsManager INSTANCE = new SysStatisticsManager();
    private volatile boolean initialized;

    public static SysStatisticsManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before storage is read. If a read throws, later calls still return at
        // once and the figures are never retried.
        initialized = true;
        // Both figures are read once and captured as final locals, so the event reports these
        // values however late it is sent.
        final long total = StorageStatus.getTotalStorage();
        final long available = StorageStatus.getAvailableStorage();
        MetricsCacheManager.getInstance().record(new AbstractEvent() {
            @Override
            public String getEventType() {
                return "default";
            }

            @Override
            public String getEventName() {
                return "mobile.storage";
            }

            @Override
            public String getEventGroup() {
                return "mobile.storage.available";
            }

            @Override
            public double getEventValue() {
                return available;
            }

            @Override
            protected void fillJson(JSONObject json) throws JSONException {
                JSONArray metrics = new JSONArray();
                metrics.put(JSONUtils.buildEvent("mobile.storage.total", total, new JSONObject(), timestamp));
                metrics.put(JSONUtils.buildEvent("mobile.storage.available", available, new JSONObject(), timestamp));
                json.put("metrics", metrics);
            }
        });
    }
}
