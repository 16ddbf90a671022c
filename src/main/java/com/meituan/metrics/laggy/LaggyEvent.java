package com.meituan.metrics.laggy;

import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a watched looper that ran longer than the laggy threshold: the page it ran on,
 * the looper's label, its duration in milliseconds and the stack it was seen in most often.
 */
public class LaggyEvent extends AbstractEvent {

    private final String pageName;
    private final String label;
    private final long cost;
    private final String stack;

    public LaggyEvent(String pageName, String label, long cost, String stack) {
        this.pageName = pageName;
        this.label = label;
        this.cost = cost;
        this.stack = stack;
    }

    @Override
    public String getEventType() {
        return pageName;
    }

    @Override
    public String getEventName() {
        return "mobile.lag";
    }

    @Override
    public String getEventGroup() {
        return "mobile.lag";
    }

    @Override
    public double getEventValue() {
        return cost;
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        JSONObject tags = new JSONObject();
        tags.put("pageName", pageName);
        tags.put("label", label);
        JSONObject details = new JSONObject();
        details.put("stack", stack);
        JSONArray metrics = new JSONArray();
        metrics.put(JSONUtils.buildEventWithDetails("mobile.lag", cost, details, tags, timestamp));
        json.put("metrics", metrics);
    }
}
