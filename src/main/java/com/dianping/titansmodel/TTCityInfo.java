package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's city, as getCityInfo answers the page. */
public class TTCityInfo extends TTResult {
    public String cityId;
    public String cityName;

    @Override
    public JSONObject writeToJSON() {
        JSONObject json = super.writeToJSON();
        try {
            json.put("cityId", cityId).put("cityName", cityName);
        } catch (JSONException ignored) {
            // names are never null
        }
        return json;
    }
}
