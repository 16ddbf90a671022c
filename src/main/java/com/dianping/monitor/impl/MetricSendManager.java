/*
 * Collects MetricData from every monitor in two parallel lists: the data and its app id and union
 * id key. Each addData schedules a flush on one background thread. The flush groups everything
 * pending by key and posts one text body per group to the metric URL. Posts that fail are only
 * logged, and their data is not queued again.
 */
package com.dianping.monitor.impl;

import android.util.Log;

import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricSamplingConfig;
import com.dianping.monitor.metric.MetricSender;
import com.dianping.monitor.metric.MetricSenderBgTaskMgr;
import com.dianping.monitor.metric.MetricUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends metric data to the CAT metric address: the data of one app id and device is posted in a
 * batch, as MetricUtils lays it out, on a background thread soon after it is added.
 */
public class MetricSendManager implements MetricSender {

    private static final String LOG_TAG = "CatMetric";
    private static final int apiVersion = 1;

    /**
     * Volatile so the double-checked creation below never hands out a half-built instance.
     */
    private static volatile MetricSendManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Always the same length as pendingKeys; entry i of each belongs together, and both are
     * changed only while holding the pending lock.
     */
    private final List<MetricData> pending = new ArrayList<>();
    /** The key of each pending item: its app id, then its union id. */
    private final List<String[]> pendingKeys = new ArrayList<>();

    public static MetricSendManager getInstance() {
        if (instance == null) {
            synchronized (MetricSendManager.class) {
                if (instance == null) {
                    instance = new MetricSendManager();
                    // The instance is registered with MetricSenderBgTaskMgr only once, right after
                    // it is created.
                    MetricSenderBgTaskMgr.getInstance().register(instance);
                }
            }
        }
        return instance;
    }

    @Override
    public int getSampleRate(String id) {
        return MetricSamplingConfig.getInstance().getSampleRate(id);
    }

    @Override
    public void addData(MetricData data) {
        addData(data, data.group, data.name);
    }

    /** Queues the data of app id {@code token} and device {@code unionId}, then sends soon. */
    void addData(MetricData data, String token, String unionId) {
        synchronized (pending) {
            pending.add(data);
            pendingKeys.add(new String[]{token, unionId});
        }
        // Every add schedules a flush. Since the executor has one thread, flushes run one after
        // another, and a later one may find the lists already emptied and post nothing.
        executor.execute(this::flush);
    }

    @Override
    public void flush() {
        Map<List<String>, List<MetricData>> batches = new HashMap<>();
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                // The key array is wrapped as a List because arrays compare by identity. Two items
                // keyed "10","u" land in the same batch only through List equality by content.
                List<String> key = Arrays.asList(pendingKeys.get(i));
                List<MetricData> batch = batches.get(key);
                if (batch == null) {
                    batch = new ArrayList<>();
                    batches.put(key, batch);
                }
                batch.add(pending.get(i));
            }
            // The lists are emptied under the same lock, so data added during the posts below
            // waits for the next flush.
            pending.clear();
            pendingKeys.clear();
        }
        for (Map.Entry<List<String>, List<MetricData>> batch : batches.entrySet()) {
            // The posts run outside the lock, on whichever thread called flush, so adding data is
            // never held up by the network.
            post(buildUrl(batch.getKey().get(0), batch.getKey().get(1)),
                    MetricUtils.buildPayload(Collections.<String>emptyList(), batch.getValue()));
        }
    }

    static String buildUrl(String token, String unionId) {
        StringBuilder builder = new StringBuilder(CatConfig.getMetricUrl());
        builder.append("?p=").append(token).append("&v=").append(apiVersion);
        // Token and union id are appended as given. Token "10" and union id "u" give the metric
        // URL plus "?p=10&v=1&unionId=u", and a null union id leaves out its parameter.
        if (unionId != null) {
            builder.append("&unionId=").append(unionId);
        }
        return builder.toString();
    }

    private static void post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // The try-with-resources closes the stream before the status is read, even if the
            // write fails.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            if (BaseMonitorService.DEBUG) {
                Log.d(LOG_TAG, "metric sent to " + url + ": " + code);
            }
        } catch (Exception e) {
            if (BaseMonitorService.DEBUG) {
                Log.d(LOG_TAG, "metric send failed: " + e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
