// Stand-in for the JavaScript engine's JSON builder (an outside engine SDK): builds the JSON
// object handed back to a script.
package com.dianping.jscore.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    private final JSONObject object = new JSONObject();

    public JSONBuilder put(String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject toJSONObject() {
        return object;
    }
}
