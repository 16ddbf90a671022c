/*
 * Holds one shared GsonBuilder in a lazily created singleton. Adapters added through
 * registerTypeAdapter take effect when buildGson runs. getGson builds only on its first call, so
 * adapters registered after that need an explicit buildGson.
 */
package com.meituan.passport;

import android.support.annotation.RestrictTo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class GsonProvider {

    private static GsonProvider instance;
    private final GsonBuilder gsonBuilder;
    private Gson gson;

    private GsonProvider() {
        gsonBuilder = new GsonBuilder();
    }

    public synchronized static GsonProvider getInstance() {
        if (instance == null) {
            instance = new GsonProvider();
        }
        return instance;
    }

    public void registerTypeAdapter(Type type, Object typeAdapter) {
        gsonBuilder.registerTypeAdapter(type, typeAdapter);
    }

    public void buildGson() {
        gson = gsonBuilder.create();
    }

    public Gson getGson() {
        if (gson == null) {
            buildGson();
        }
        return gson;
    }
}
