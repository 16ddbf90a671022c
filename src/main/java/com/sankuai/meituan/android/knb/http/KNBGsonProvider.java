package com.sankuai.meituan.android.knb.http;

import com.google.gson.Gson;

/**
 * The one Gson that the container's Retrofit answers are read with.
 */
public final class KNBGsonProvider {

    private static final KNBGsonProvider INSTANCE = new KNBGsonProvider();

    private final Gson gson = new Gson();

    private KNBGsonProvider() {
    }

    public static KNBGsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
