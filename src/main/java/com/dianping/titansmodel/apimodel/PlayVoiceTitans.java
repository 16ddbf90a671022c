/*
 * Holds the localId string read from a JSON object, which is empty when the key is absent. Parsing
 * never fills result, and a null object changes nothing.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

public final class PlayVoiceTitans implements InitAPIModel {
    public TTResult result;
    public String localId;

    public PlayVoiceTitans() {
    }

    public PlayVoiceTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        if (obj != null) {
            localId = obj.optString("localId");
        }
    }

}
