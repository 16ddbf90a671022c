/*
 * Reads the localIds key from JSON as one string, empty when it is absent. A null object leaves
 * localIds unchanged, and result is never set.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

public final class UploadPhotoTitans implements InitAPIModel {
    public TTResult result;
    public String localIds;

    public UploadPhotoTitans() {
    }

    public UploadPhotoTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        if (obj != null) {
            localIds = obj.optString("localIds");
        }
    }
}
