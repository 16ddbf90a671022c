// Stand-in for the Picasso JS engine's value: what a bridge module's method hands back to the
// script, here the JSON object it is made from.
package com.dianping.jscore;

import org.json.JSONObject;

public class Value {
    private final JSONObject json;

    public Value(JSONObject json) {
        this.json = json;
    }
}
