package com.meituan.android.yoda.util;

import android.util.Log;

import com.google.gson.JsonObject;

/**
 * Reports the SDK's figures (e.g. upload times) under a key; they go to logcat.
 */
public class CatMonitorUtil {
    public static void report(String key, JsonObject figures) {
        Log.i("yoda_monitor", key + " " + figures);
    }
}
