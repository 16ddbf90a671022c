/*
 * Collects tags and value lists for one app id and device between sends. addValues samples each
 * key against the rate the shared MetricSendManager reports, and send snapshots both maps into a
 * MetricData. It then queues that with the app id and union id as the batch key and clears the
 * maps, whether or not anything was sent.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.metric.MetricData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Metric monitor of one app id: the tags and values added are sent together as one metric item of
 * that app and device.
 */
public class MetricMonitorService implements MetricMonitor {

    /**
     * nextInt(1001) yields 0..1000 and values are kept when the draw is at most the rate. A rate
     * of 100 thousandths keeps 101 of 1001 draws, and a rate of 0 still keeps 1 of 1001.
     */
    private static final int sampleBound = 1001;

    private final String appId;
    private final String unionId;
    private final MetricSendManager sender;

    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private final Map<String, List<Float>> values = new ConcurrentHashMap<>();

    /**
     * For the device's own uuid.
     */
    public MetricMonitorService(int appId, Context context) {
        this(appId, context, com.meituan.uuid.GetUUID.getInstance().getUUID(context));
    }

    public MetricMonitorService(int appId, Context context, String unionId) {
        this.appId = String.valueOf(appId);
        this.unionId = unionId;
        this.sender = MetricSendManager.getInstance();
    }

    @Override
    public MetricMonitor addTag(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            tags.put(key, value);
        }
        return this;
    }

    @Override
    public MetricMonitor addValues(String key, List<Float> values) {
        // a sample rate of -1 means the values are always kept
        int sampleRate = sender.getSampleRate(key);
        // Sampling is drawn anew for each call, before the key is checked, so an empty key may
        // still consume a draw.
        if (sampleRate != -1 && new Random().nextInt(sampleBound) > sampleRate) {
            return this;
        }
        if (!TextUtils.isEmpty(key) && values != null) {
            this.values.put(key, values);
        }
        return this;
    }

    /** Sends what was added, then starts afresh; nothing is sent without values. */
    @Override
    public void send() {
        try {
            // Returning here still runs the finally block, so tags added without any values are
            // thrown away too.
            if (values.isEmpty()) {
                return;
            }
            MetricData data = new MetricData();
            data.group = appId;
            data.name = unionId;
            data.tags = new HashMap<>(tags);
            data.values = new HashMap<>(values);
            // The timestamp is in seconds, not milliseconds.
            data.timestamp = System.currentTimeMillis() / 1000;
            sender.addData(data, appId, unionId);
        } finally {
            tags.clear();
            values.clear();
        }
    }

    @Override
    public void sendValues(String key, Float... values) {
        recordValues(key, values);
        send();
    }

    @Override
    public void appendValues(String key, Float... values) {
        List<Float> list = new ArrayList<>();
        List<Float> old = this.values.get(key);
        if (old != null) {
            list.addAll(old);
        }
        list.addAll(Arrays.asList(values));
        // The merged list goes through addValues, so it is sampled again; if the draw fails, the
        // key keeps its old list unchanged.
        addValues(key, list);
    }

    @Override
    public void recordValues(String key, Float... values) {
        addValues(key, new ArrayList<>(Arrays.asList(values)));
    }
}
