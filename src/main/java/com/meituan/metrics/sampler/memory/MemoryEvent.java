/*
 * Accumulates memory samples for one page into a running average and a maximum, then writes both
 * as two metrics tagged with the page name. addSample is the only method that changes state; the
 * getters and fillJson read what it has accumulated.
 */
package com.meituan.metrics.sampler.memory;

import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryEvent extends AbstractSampleEvent {

    private final String pageName;
    private double avgMemory;
    private double maxMemory;
    private int sampleCount;

    MemoryEvent(String pageName) {
        this.pageName = pageName;
    }

    void addSample(long sample) {
        // Running mean without keeping the samples: with an average of 100 over 2 samples and a
        // new sample of 130, (100*2+130)/3 gives 110.
        avgMemory = (avgMemory * sampleCount + sample) * 1.0d / (sampleCount + 1);
        // maxMemory starts at 0, so the first positive sample always becomes the maximum.
        if (maxMemory < sample) {
            this.maxMemory = sample;
        }
        sampleCount++;
    }

    public double getAvg() {
        return avgMemory;
    }

    public double getMax() {
        return maxMemory;
    }

    public int getCount() {
        return sampleCount;
    }

    @Override
    public String getEventType() {
        return pageName;
    }

    @Override
    public String getEventGroup() {
        return "mobile.memory.avg";
    }

    @Override
    public double getEventValue() {
        return avgMemory;
    }

    @Override
    public void fillJson(JSONObject jsonObject) throws JSONException {
        JSONArray metrics = new JSONArray();
        JSONObject tags = new JSONObject();
        tags.put("pageName", pageName);
        // Both entries share one tags object and the inherited timestamp and decimalFormat.
        metrics.put(JSONUtils.buildEvent("mobile.memory.avg", decimalFormat.format(avgMemory), tags, timestamp));
        metrics.put(JSONUtils.buildEvent("mobile.memory.max", decimalFormat.format(maxMemory), tags, timestamp));
        jsonObject.put("metrics", metrics);
    }
}
