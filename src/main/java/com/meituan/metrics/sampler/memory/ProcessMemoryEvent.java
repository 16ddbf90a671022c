/*
 * Reports the memory of one named process as a single mobile.process.memory metric. The name is
 * set after construction through setProcessName and is written into the metric's extras.
 */
package com.meituan.metrics.sampler.memory;

import com.meituan.metrics.util.JSONUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessMemoryEvent extends MemoryEvent {

    private String processName;

    ProcessMemoryEvent(int type) {
        super(type);
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }

    @Override
    public Map<String, Object> toMap() {
        return super.toMap(false);
    }

    @Override
    public void appendToJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject extras = new JSONObject();
        // If setProcessName was never called, org.json's put with a null value adds no key, so
        // extras stays empty.
        extras.put("processName", processName);
        array.put(JSONUtils.buildMetric("mobile.process.memory", valueFormat.format(getMetricValue()), extras, tags));
        json.put("metrics", array);
    }

    @Override
    public String getEventName() {
        return "mobile.process.memory";
    }
}
