/*
 * Collects metric values and tags for one monitor id and source, then hands each batch to a sender
 * chosen in the constructor as a MetricData record. Callers add tags and values, may set a page,
 * and then call send or one of the sendCpu, sendFps and sendMemory shortcuts. Each of these send
 * paths ends in sendMetrics, which builds the record and then resets the instance for the next
 * batch. When the MRN metric switch is on, the MRN send manager supplies the device details
 * itself. Otherwise those details are kept as base tags that survive each reset.
 */
package com.dianping.monitor.mrn;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.CatGlobalConfig;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.monitor.impl.MetricSendManager;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricSender;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class MRNMetricMonitorService implements MetricMonitor {

    private static final int defaultLevel = 1;
    private static final int sampleBound = 1001;

    private final String monitorId;
    private final String source;
    private final MetricSender sender;

    private final Map<String, String> tags = new ConcurrentHashMap<>();
    private final Map<String, List<Float>> values = new ConcurrentHashMap<>();
    /**
     * Snapshot of the device tags taken in the constructor; reset copies it back into tags after
     * each send. It stays empty when the MRN sender is used.
     */
    private final Map<String, String> baseTags = new HashMap<>();

    private String page;

    /**
     * Static, and filled by the first instance that finds it empty, so later instances reuse the
     * same string.
     */
    private static String appVersion;
    private static String dataVersion;

    public MRNMetricMonitorService(int monitorId, Context context, String source, String mrnVersion, String env) {
        if (TextUtils.isEmpty(dataVersion)) {
            dataVersion = String.valueOf(defaultLevel);
        }
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = String.valueOf(UtilTools.getAppVersion(context));
        }
        this.monitorId = String.valueOf(monitorId);
        this.source = source;
        // Device tags are added in the else branch; the MRN sender is built from the same details
        // and carries them in its own payload instead.
        if (CatGlobalConfig.isMrnMetricEnabled()) {
            sender = MRNMetricSendManager.getInstance(context, mrnVersion, env);
        } else {
            addTag("platform", MRNUtils.getPlatform());
            addTag("app_version", MRNUtils.getAppVersion(context));
            addTag("system_version", MRNUtils.getSystemVersion());
            addTag("model", MRNUtils.getModel());
            addTag("mrn_version", MRNUtils.orEmpty(mrnVersion));
            addTag("env", MRNUtils.orEmpty(env));
            // Must come after the addTag calls so the snapshot holds exactly these device tags.
            baseTags.putAll(tags);
            sender = MetricSendManager.getInstance();
        }
    }

    @Override
    public MetricMonitor addValues(String type, List<Float> values) {
        // a sample rate of -1 means the values are always kept
        int sampleRate = sender.getSampleRate(type);
        // nextInt(sampleBound) draws from 0 to 1000, and the values are dropped when the draw
        // exceeds the sender's rate for this type, so rates work in thousandths. Rate 500 keeps
        // draws 0..500, which is 501 of 1001; rate 1000 keeps every draw; any negative rate other
        // than -1 keeps none.
        if (sampleRate != -1 && new Random().nextInt(sampleBound) > sampleRate) {
            return this;
        }
        // An empty type is ignored, and a later call with the same type replaces the earlier list.
        // The backing ConcurrentHashMap throws NullPointerException for a null type or a null
        // list.
        if (!"".equals(type)) {
            this.values.put(type, values);
        }
        return this;
    }

    @Override
    public MetricMonitor addTag(String tagName, String tagValue) {
        // Null values are skipped because a ConcurrentHashMap cannot store them; a repeated name
        // overwrites the previous value.
        if (!"".equals(tagName) && tagValue != null) {
            this.tags.put(tagName, tagValue);
        }
        return this;
    }

    /**
     * Empty pages are ignored. Every send clears the page, so it has to be set again before each
     * send.
     */
    public MetricMonitor setPage(String page) {
        if (!TextUtils.isEmpty(page)) {
            this.page = page;
        }
        return this;
    }

    @Override
    public void sendValues(String key, Float... values) {
        recordValues(key, values);
        send();
    }

    @Override
    public void appendValues(String key, Float... values) {
        // Builds a fresh list holding the old values followed by the new ones, so the stored list
        // itself is never modified. The merged list is sampled again, and if that draw rejects it,
        // the earlier list stays stored unchanged.
        List<Float> list = new LinkedList<>();
        List<Float> old = this.values.get(key);
        if (old != null) {
            list.addAll(old);
        }
        list.addAll(Arrays.asList(values));
        addValues(key, list);
    }

    @Override
    public void recordValues(String key, Float... values) {
        addValues(key, new LinkedList<>(Arrays.asList(values)));
    }

    /**
     * Runs after every send attempt, including those that return early, so tags, values and page
     * never carry into the next record.
     */
    private void reset() {
        this.values.clear();
        this.tags.clear();
        this.tags.putAll(baseTags);
        this.page = "";
    }

    private void sendMetrics() {
        try {
            // When an id or version is missing nothing is sent, though the finally block still
            // clears the collected data.
            if (TextUtils.isEmpty(monitorId) || TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(dataVersion)) {
                return;
            }
            if (this.values.isEmpty()) {
                return;
            }
            MetricData data = new MetricData();
            data.group = monitorId;
            data.name = source;
            // The maps are copied so that the reset in the finally block does not empty the record
            // already handed to the sender.
            data.tags = new HashMap<>(this.tags);
            data.values = new HashMap<>(this.values);
            // Seconds since the epoch.
            data.timestamp = System.currentTimeMillis() / 1000;
            data.extraInfo = this.page;
            this.sender.addData(data);
        } finally {
            reset();
        }
    }

    @Override
    public void send() {
        // The version tag is added here; the sendCpu, sendFps and sendMemory shortcuts do not add
        // it.
        addTag("version", appVersion);
        sendMetrics();
    }

    public void sendCpu(String reactTag, Float... values) {
        // The values are stored under the key "value" and pass through sampling. If the draw
        // rejects them, the values map stays empty, sendMetrics sends nothing and the category and
        // page tags are still reset. A null page is skipped by addTag.
        addTag("category", "cpu");
        if (values != null) {
            List<Float> valuesList = new LinkedList<>();
            for (Float value : values) {
                valuesList.add(value);
            }
            addValues("value", valuesList);
        }
        addTag("page", reactTag);
        sendMetrics();
    }

    /**
     * Same flow as sendCpu, with the fps category. The page argument becomes a tag, not the
     * record's extraInfo.
     */
    public void sendFps(String page, Float... values) {
        addTag("category", "fps");
        if (values != null) {
            List<Float> valuesList = new LinkedList<>();
            for (Float value : values) {
                valuesList.add(value);
            }
            addValues("value", valuesList);
        }
        addTag("page", page);
        sendMetrics();
    }

    /**
     * Same flow as sendCpu, tagged with the mem category.
     */
    public void sendMemory(String page, Float... values) {
        addTag("category", "mem");
        if (values != null) {
            List<Float> valuesList = new LinkedList<>();
            for (Float value : values) {
                valuesList.add(value);
            }
            addValues("value", valuesList);
        }
        addTag("page", page);
        sendMetrics();
    }
}
