/*
 * Reads urls and current from a JSON object as plain strings, each empty when its key is missing.
 * Parsing never sets result, and a null object changes nothing.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

public final class PreviewImageTitans implements InitAPIModel {
    public TTResult result;
    public String urls;
    public String current;

    public PreviewImageTitans() {
    }

    public PreviewImageTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        if (obj != null) {
            urls = obj.optString("urls");
            current = obj.optString("current");
        }
    }

}
