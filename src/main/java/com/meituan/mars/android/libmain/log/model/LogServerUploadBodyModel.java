/*
 * Wraps an already serialized message in the outer upload JSON with fixed code and key fields;
 * toJsonString returns null if building fails, which buildUploadBody treats as nothing to send.
 */
package com.meituan.mars.android.libmain.log.model;

import com.meituan.mars.android.libmain.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogServerUploadBodyModel {
    private String code = "YOUR_LOG_CODE";
    private String appKey = "YOUR_APP_KEY";
    private String message;

    public LogServerUploadBodyModel(String message) {
        this.message = message;
    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        String result = null;
        try {
            jsonObject.putOpt("code", code);
            // The appKey field is sent under the JSON name key.
            jsonObject.putOpt("key", appKey);
            jsonObject.putOpt("message", message);
            result = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.log(this.getClass(), e);
        }
        return result;
    }

}
