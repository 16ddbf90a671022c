package com.dianping.titans.utils;

import android.content.Context;

/**
 * "setStorage" from the bridge: the value goes to the pages' store, where "retrieve" reads it.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * level is the page's storage level; the store keeps values until they are removed.
     */
    public static void save(Context context, String key, String value, int level) {
        SharedConfig.put(context, key, value);
    }

    /** What the pages saved under the key, or null. */
    public static String getString(Context context, String key) {
        return SharedConfig.getValue(context, key);
    }
}
