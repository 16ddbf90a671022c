package com.sankuai.meituan.android.knb;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.Collections;
import java.util.List;

/**
 * The container's switches and lists. No config service feeds them in this app, so every key
 * reads as the default its caller passes, and the fields below keep their values.
 */
public final class KNBConfig {

    /**
     * Host suffixes whose pages may use every bridge method without a check.
     */
    public static List<String> accessWhiteList = Collections.emptyList();
    public static boolean allowFileAccess = false;
    public static boolean allowFileAccessFromFileURLs = false;
    public static boolean allowUniversalAccessFromFileURLs = false;

    private static boolean initialized;
    private static Context context;

    private KNBConfig() {
    }

    public static void init() {
        initialized = true;
    }

    public static void init(Context context) {
        if (context != null) {
            KNBConfig.context = context.getApplicationContext();
        }
        init();
    }

    /**
     * The container's own storage channel (offline configs and the like); null before
     * init(Context).
     */
    public static CIPStorageCenter getStorageCenter() {
        return context == null ? null : CIPStorageCenter.instance(context, "titans_config");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void refresh() {
        init();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    public static List<String> getValue(String key, List<String> defaultValue) {
        return defaultValue;
    }
}
