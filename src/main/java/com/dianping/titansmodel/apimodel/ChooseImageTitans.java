/*
 * Holds image-choosing parameters read from a JSON object by initFromJson, which the JSON
 * constructor also calls. Missing strings become empty, numbers 0 and the flag false. result is
 * never filled here, and a null object leaves all fields as they were.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTResult;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChooseImageTitans implements InitAPIModel {
    public TTResult result;
    public int count;
    public String selectedPhotos;
    public String type;
    public boolean ensureUpright;
    public int quality;
    public int maxHeight;
    public int height;
    public int maxWidth;
    public int width;
    public String returnType;
    public String[] filter;
    public JSONObject options;

    public ChooseImageTitans() {
    }

    public ChooseImageTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        if (obj != null) {
            count = obj.optInt("count");
            selectedPhotos = obj.optString("selectedPhotos");
            type = obj.optString("type");
            ensureUpright = obj.optBoolean("ensureUpright");
            quality = obj.optInt("quality");
            maxHeight = obj.optInt("maxHeight");
            height = obj.optInt("height");
            maxWidth = obj.optInt("maxWidth");
            width = obj.optInt("width");
            returnType = obj.optString("returnType");
            JSONArray filters = obj.optJSONArray("filter");
            // A missing or non-array filter gives an empty array, not null, so the loop runs zero
            // times and never reads the null filters reference.
            filter = new String[filters == null ? 0 : filters.length()];
            for (int i = 0; i < filter.length; i++) {
                filter[i] = filters.optString(i);
            }
            // Unlike the string fields, options stays null when the key is absent or is not an
            // object.
            options = obj.optJSONObject("options");
        }
    }

}
