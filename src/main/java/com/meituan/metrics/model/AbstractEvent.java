/*
 * Base for reportable metric events. The creation time is stamped in the constructor, and
 * subclasses supply type, name, group, value and their JSON fields. toJson wraps fillJson and
 * swallows JSONException, returning whatever was filled before the failure. toString returns that
 * JSON text.
 */
package com.meituan.metrics.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractEvent {

    public long timestamp;//事件发生的时间戳

    public AbstractEvent() {
        this.timestamp = System.currentTimeMillis();
    }

    public abstract String getEventType();

    public abstract String getEventName();

    public abstract String getEventGroup();

    public abstract double getEventValue();

    /**
     * 子类不能重写该方法。
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            fillJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected abstract void fillJson(JSONObject json) throws JSONException;

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Defaults to reporting every event; subclasses may override to opt out.
     */
    public boolean shouldReport() {
        return true;
    }
}
