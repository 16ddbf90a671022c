package com.dianping.titans.js;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

/**
 * The result of a call the app answers with free-form data.
 */
public class JsBridgeResult extends TTResult {
    public JSONObject data;

    @Override
    public JSONObject writeToJSON() {
        return data != null ? data : super.writeToJSON();
    }
}
