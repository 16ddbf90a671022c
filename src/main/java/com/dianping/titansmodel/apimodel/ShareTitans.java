/*
 * Holds share parameters read from a page's JSON by initFromJson, called either by the JSONObject
 * constructor or later on an empty instance. result holds the TTShare answer.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTShare;

import org.json.JSONObject;

public final class ShareTitans implements InitAPIModel {
    public TTShare result;
    public String title;
    public String desc;
    public String url;
    public String image;

    public ShareTitans() {
    }

    /**
     * A null obj leaves all four strings null.
     */
    public ShareTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        // A missing key gives "".
        if (obj != null) {
            title = obj.optString("title");
            desc = obj.optString("desc");
            url = obj.optString("url");
            image = obj.optString("image");
        }
    }

}
