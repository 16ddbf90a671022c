/*
 * Keeps one monitor for the whole process, used for crash-log uploads, and sends one-off metric
 * batches. getOrCreateMonitor creates the monitor lazily, and getMonitor returns null until then.
 * reportMetrics builds its own MetricMonitorService on every call and never touches that monitor.
 */
package com.sankuai.plugin.fluttercat;

import android.content.Context;

import com.dianping.monitor.impl.MetricMonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cat监控服务
 *
 */
public class CatMonitor {

    /**
     * volatile so that the double-checked creation below shows other threads a fully built
     * monitor.
     */
    private volatile FlutterCatMonitor monitor = null;

    public static CatMonitor getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Only the first call uses its context, appId and fingerprint; later calls return the existing
     * monitor and ignore their arguments.
     */
    public FlutterCatMonitor getOrCreateMonitor(Context context, int appId, String fingerprint) {
        if (monitor == null) {
            synchronized (this) {
                if (monitor == null) {
                    monitor = new CatMonitorService(context, appId, fingerprint);
                }
            }
        }
        return monitor;
    }

    public FlutterCatMonitor getMonitor() {
        return monitor;
    }

    public void reportMetrics(Context context, HashMap<String, List<Double>> values, HashMap<String, String> tags, int appId) {
        MetricMonitorService metricsReportService = new MetricMonitorService(appId, context);
        if (values != null && !values.entrySet().isEmpty()) {
            for (Map.Entry<String, List<Double>> entry : values.entrySet()) {
                String key = entry.getKey();
                List<Double> value = entry.getValue();
                // Entries with a null key, a null list or an empty list are skipped.
                if (key != null && value != null && value.size() > 0) {
                    int size = value.size();
                    List<Float> floatValue = new ArrayList<>();
                    for (int index = 0; index < size; index++) {
                        // Each Double is narrowed to float, so any precision beyond float is lost.
                        floatValue.add((float) (double) value.get(index));
                    }
                    metricsReportService.addValues(key, floatValue);
                }
            }
        }
        if (tags != null && !tags.entrySet().isEmpty()) {
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null && value != null) {
                    metricsReportService.addTag(key, value);
                }
            }
        }
        // send runs even when no values or tags were added.
        metricsReportService.send();
    }

    static class CatMonitorService extends FlutterCatMonitor {

        private String unionId;

        CatMonitorService(Context context, int appId, String fingerprint) {
            super(context, appId);
            this.unionId = fingerprint;
        }

        @Override
        public void setUnionid(String unionId) {
            this.unionId = unionId;
        }

        @Override
        protected String getUnionid() {
            return unionId;
        }
    }

    /**
     * INSTANCE is created on the first getInstance call, and class initialization makes that
     * creation thread safe.
     */
    private static final class Holder {
        private static final CatMonitor INSTANCE = new CatMonitor();
    }
}
