/*
 * Builds one Gson when the class loads; getInstance returns the single holder and get returns that
 * same Gson to every caller.
 */
package com.sankuai.meituan.pai.util;

import com.google.gson.Gson;

/**
 * The app's one shared Gson.
 */
public final class GsonProvider {

    private static final GsonProvider INSTANCE = new GsonProvider();

    private final Gson gson = new Gson();

    private GsonProvider() {
    }

    public static GsonProvider getInstance() {
        return INSTANCE;
    }

    public Gson get() {
        return gson;
    }
}
