package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * Receives the results of the calls made through a BridgeManager.
 */
public interface JsCallback {
    void jsCallback(JSONObject result);
}
