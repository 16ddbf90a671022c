/*
 * Builds metric events as JSON objects with the keys type, value, tags and ts, and optionally
 * details.
 */
package com.meituan.metrics.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public static JSONObject buildEvent(String type, Object value, JSONObject tags, long timestamp)
            throws JSONException {
        JSONObject event = new JSONObject();
        event.put("type", type);
        event.put("value", value);
        event.put("tags", tags);
        event.put("ts", timestamp);
        return event;
    }

    public static JSONObject buildEventWithDetails(String type, Object value, JSONObject details,
                                                   JSONObject tags, long timestamp)
            throws JSONException {
        // Reuses buildEvent and adds only details. org.json drops a key whose value is null, so a
        // null details or tags is simply left out of the event.
        JSONObject event = buildEvent(type, value, tags, timestamp);
        event.put("details", details);
        return event;
    }
}
