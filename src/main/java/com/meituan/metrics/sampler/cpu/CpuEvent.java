/*
 * Holds one page's CPU usage samples as a running average and a maximum, fed one value at a time
 * by addSample, and writes them out as two metrics tagged with the page name.
 */
package com.meituan.metrics.sampler.cpu;

import com.meituan.metrics.sampler.AbstractSampleEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责采集一段时间内的cpu消耗
 */

public class CpuEvent extends AbstractSampleEvent {
    private double avg;
    private double max;
    //采样点个数
    private int count;
    private final String pageName;

    CpuEvent(String pageName) {
        this.pageName = pageName;
    }

    public double getAvg() {
        return avg;
    }

    void addSample(double item) {
        // Running mean without storing samples: an average of 10 over 2 samples plus a sample of
        // 16 gives (10 * 2 + 16) / 3 = 12, so count must be incremented only after this line.
        avg = (avg * count + item) / (count + 1);
        if (max < item) {
            max = item;
        }
        count++;
    }

    @Override
    public void fillJson(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject metricJson = new JSONObject();
        metricJson.put("pageName", pageName);
        // Both metrics share the same tag object and the inherited timestamp.
        jsonArray.put(JSONUtils.buildEvent("mobile.cpu.avg", decimalFormat.format(avg), metricJson, timestamp));
        jsonArray.put(JSONUtils.buildEvent("mobile.cpu.max", decimalFormat.format(max), metricJson, timestamp));
        jsonObject.put("metrics", jsonArray);
    }

    public int getCount() {
        return count;
    }

    public double getMax() {
        return max;
    }

    @Override
    public String getEventType() {
        return pageName;
    }

    @Override
    public String getEventGroup() {
        return "mobile.cpu.avg";
    }

    @Override
    public double getEventValue() {
        return avg;
    }
}
