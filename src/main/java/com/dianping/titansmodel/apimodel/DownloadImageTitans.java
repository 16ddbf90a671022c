/*
 * Holds image-download parameters parsed from JSON by initFromJson, which the JSON constructor
 * also calls. Missing numeric keys become 0 and missing strings become empty. The result field is
 * typed for download output, is not set here and is left to the caller.
 */
package com.dianping.titansmodel.apimodel;

import com.dianping.titansmodel.TTDownloadImage;

import org.json.JSONObject;

public final class DownloadImageTitans implements InitAPIModel {
    public TTDownloadImage result;
    public int maxHeight;
    public int maxWidth;
    public int quality;
    public String imageFormat;
    public int type;
    public String imageUrl;

    public DownloadImageTitans() {
    }

    public DownloadImageTitans(JSONObject obj) {
        initFromJson(obj);
    }

    @Override
    public void initFromJson(JSONObject obj) {
        if (obj != null) {
            maxHeight = obj.optInt("maxHeight");
            maxWidth = obj.optInt("maxWidth");
            quality = obj.optInt("quality");
            imageFormat = obj.optString("imageFormat");
            type = obj.optInt("type");
            imageUrl = obj.optString("imageUrl");
        }
    }

}
