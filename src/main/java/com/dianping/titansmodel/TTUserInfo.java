package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user, as getUserInfo answers the page. */
public class TTUserInfo extends TTResult {
    public String userId;
    public String token;
    public String uuid;

    @Override
    public JSONObject writeToJSON() {
        JSONObject json = super.writeToJSON();
        try {
            json.put("userId", userId).put("token", token).put("uuid", uuid);
        } catch (JSONException ignored) {
            // names are never null
        }
        return json;
    }
}
