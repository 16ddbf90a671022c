// Stand-in for the JavaScript engine's JSON builder (an outside engine SDK): builds the JSON
// object handed back to a script.
package com.dianping.jscore.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    private final JSONObject object = new JSONObject();

    public JSONBuilder put(String key, Object value) {
        try {
            object.put(key, value instanceof JSONBuilder ? ((JSONBuilder) value).object : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject toJSONObject() {
        return object;
    }

    /** The JSON text of the object built so far. */
    @Override
    public String toString() {
        return object.toString();
    }
}
