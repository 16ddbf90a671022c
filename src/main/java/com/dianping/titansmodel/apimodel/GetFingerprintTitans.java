/*
 * Carries the business string read from JSON for a fingerprint request, which is empty when the
 * key is missing. The result field is left for the caller to fill.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTFingerprint;

import org.json.JSONObject;

public final class GetFingerprintTitans implements InitAPIModel {
    public TTFingerprint result;
    public String business;

    public GetFingerprintTitans() {
    }

    public GetFingerprintTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        if (obj != null) {
            business = obj.optString("business");
        }
    }

}
