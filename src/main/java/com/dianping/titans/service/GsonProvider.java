package com.dianping.titans.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the service worker: it maps only the fields marked @Expose.
 */
final class GsonProvider {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private GsonProvider() {
    }

    static Gson getGson() {
        return GSON;
    }
}
