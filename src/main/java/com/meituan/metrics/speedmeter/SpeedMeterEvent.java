package com.meituan.metrics.speedmeter;

import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lap of a speed meter task: the milliseconds from the task's start to the lap.
 * meterType is 1 for app startup, 2 for a page, 3 for a custom task.
 */
public class SpeedMeterEvent extends AbstractEvent {
    private final String lapId;
    private final long cost;
    private final int meterType;
    private final String taskId;

    public SpeedMeterEvent(String lapId, long cost, int meterType, String taskId) {
        this.lapId = lapId;
        this.cost = cost;
        this.meterType = meterType;
        this.taskId = taskId;
    }

    @Override
    public String getEventType() {
        return taskId;
    }

    @Override
    public String getEventName() {
        return lapId;
    }

    @Override
    public String getEventGroup() {
        return "mobile.speedmeter";
    }

    @Override
    public double getEventValue() {
        return cost;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        JSONObject tags = new JSONObject();
        tags.put("meterType", meterType);
        tags.put("taskId", taskId);
        tags.put("lap", lapId);
        JSONArray metrics = new JSONArray();
        metrics.put(JSONUtils.buildEvent("mobile.speedmeter", cost, tags, timestamp));
        json.put("metrics", metrics);
    }
}
