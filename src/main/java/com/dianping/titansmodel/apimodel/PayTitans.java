/*
 * Reads the trade number and pay token from JSON under the all-lowercase keys tradeno and
 * paytoken, which differ from the camelCase field names; result stays unset.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTPay;

import org.json.JSONObject;

public final class PayTitans implements InitAPIModel {
    public TTPay result;
    public String tradeNo;
    public String payToken;

    public PayTitans() {
    }

    public PayTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        if (obj != null) {
            tradeNo = obj.optString("tradeno");
            payToken = obj.optString("paytoken");
        }
    }

}
