package com.sankuai.meituan.pai;

import com.google.gson.Gson;

/**
 * The app's shared Gson, for the JSON it keeps in preferences and extras.
 */
public final class GsonHelper {

    public static final Gson gson = new Gson();

    private GsonHelper() {
    }
}
