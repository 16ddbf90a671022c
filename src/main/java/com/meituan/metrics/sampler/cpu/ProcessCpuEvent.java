/*
 * Reports the CPU usage of one named process as a single mobile.process.cpu metric, with the
 * process name in the metric's extras.
 */
package com.meituan.metrics.sampler.cpu;

import com.meituan.metrics.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessCpuEvent extends CpuEvent {

    private String processName;

    public ProcessCpuEvent(String processName) {
        super(processName);
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject extras = new JSONObject();
        extras.put("processName", processName);
        // The array holds just this one entry, formatted with the inherited decimalFormat and
        // stamped with the inherited timestamp.
        array.put(JSONUtils.buildEventWithDetails("mobile.process.cpu", decimalFormat.format(getEventValue()), extras, null, timestamp));
        json.put("metrics", array);
    }

    @Override
    public String getEventName() {
        return "mobile.process.cpu";
    }
}
