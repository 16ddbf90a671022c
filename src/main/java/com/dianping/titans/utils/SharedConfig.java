package com.dianping.titans.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pages' key-value store ("store", "retrieve" and "remove" from the bridge).
 */
public final class SharedConfig {

    static final String PREFS = "jsbridge_storage";

    private SharedConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Null for a key never stored.
     */
    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}
