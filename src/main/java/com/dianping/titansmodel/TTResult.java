package com.dianping.titansmodel;

import org.json.JSONObject;

/**
 * The result a bridge call hands back to the page. The models below carry one call's result each;
 * the bridge adds the status and the callbackId.
 */
public class TTResult {

    public JSONObject writeToJSON() {
        return new JSONObject();
    }
}
