/*
 * Keeps one shared GsonProvider, created on the first getInstance call under the class lock; its
 * Gson is built from a default GsonBuilder on the first getGson call and then reused.
 */
package com.meituan.android.yoda.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    private static GsonProvider instance;
    private final GsonBuilder gsonBuilder;
    private Gson gson;

    private GsonProvider() {
        super();
        gsonBuilder = new GsonBuilder();
    }

    public static synchronized GsonProvider getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }
        return instance;
    }

    public Gson getGson() {
        if (gson == null) {
            gson = gsonBuilder.create();
        }
        return gson;
    }

}
