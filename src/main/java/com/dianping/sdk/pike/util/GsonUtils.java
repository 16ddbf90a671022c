package com.dianping.sdk.pike.util;

import com.google.gson.Gson;

/**
 * The pike packets' JSON form: field names as their @SerializedName keys.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
