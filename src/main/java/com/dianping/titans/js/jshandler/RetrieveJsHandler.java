/*
 * Reads a stored string by key through SharedConfig and replies with {"value": ...}, using JSON
 * null when nothing is stored.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.utils.SharedConfig;

import org.json.JSONObject;

public class RetrieveJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String key = jsBean().params.optString("key");
        String value = SharedConfig.getValue(jsHost().getContext(), key);
        JSONObject result = new JSONObject();
        try {
            // An empty stored value is treated like a missing one, so it also comes back as null
            // rather than "".
            if (TextUtils.isEmpty(value)) {
                // 尚未存储
                result.put("value", JSONObject.NULL);
            } else {
                result.put("value", value);
            }
        } catch (Exception e) {
        }
        jsCallback(result);
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
