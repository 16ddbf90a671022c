/*
 * Holds the parameters of a bind call read from a JSON object; missing keys become empty strings
 * or 0. A null object leaves every field unchanged, and initFromJson never sets result.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

public final class BindTitans implements InitAPIModel {
    public TTResult result;
    public String url;
    public String scope;
    public int type;
    public String appKey;

    public BindTitans() {
    }

    public BindTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        if (obj != null) {
            url = obj.optString("url");
            scope = obj.optString("scope");
            type = obj.optInt("type");
            appKey = obj.optString("appKey");
        }
    }

}
