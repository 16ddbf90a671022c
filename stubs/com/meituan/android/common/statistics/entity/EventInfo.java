// Stand-in for the event statistics SDK: one event, as the caller fills it in and as Statistics
// completes it with the page and the environment.
package com.meituan.android.common.statistics.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class EventInfo {
    public EventName nm;
    public String category;
    public String page_key;
    public String val_bid;
    public String val_cid;
    public String val_act;
    public String element_id;
    public String index;
    public String event_type;
    public int isAuto;
    public Map<String, Object> val_lab;
    public BusinessInfo business;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("nm", nm == null ? null : nm.name());
            json.put("category", category);
            json.put("page_key", page_key);
            json.put("val_bid", val_bid);
            json.put("val_cid", val_cid);
            json.put("val_act", val_act);
            json.put("element_id", element_id);
            json.put("index", index);
            json.put("event_type", event_type);
            json.put("isauto", isAuto);
            if (val_lab != null) {
                json.put("val_lab", new JSONObject(val_lab));
            }
            if (business != null) {
                json.put("business", business.toJson());
            }
        } catch (JSONException ignored) {
            // keys are never null here
        }
        return json;
    }
}
