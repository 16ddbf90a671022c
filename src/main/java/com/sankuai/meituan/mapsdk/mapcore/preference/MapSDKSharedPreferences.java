/*
 * Keeps the map SDK's key, fetched config, device uuid and signature as strings in one private
 * preferences file, reached through a single lazily made instance. Each getter gives the empty
 * string when its entry was never stored. Each setter writes with apply, so the disk write happens
 * later while later reads in this process already see the new value.
 */
package com.sankuai.meituan.mapsdk.mapcore.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The map SDK's stored settings: the app key, the device uuid, the signature and the fetched config.
 */
public final class MapSDKSharedPreferences {

    private static final String NAME = "mtmapsdk";
    private static final String MAP_KEY = "map_key";
    private static final String MAP_CONFIG = "map_config";
    private static final String UUID = "uuid";
    private static final String SIG = "sig";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object; the first caller's context picks the file and later contexts are ignored.
     */
    private static volatile MapSDKSharedPreferences instance;

    private final SharedPreferences preferences;

    private MapSDKSharedPreferences(Context context) {
        // The application context is kept rather than the caller's, so the shared instance does
        // not hold on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static MapSDKSharedPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (MapSDKSharedPreferences.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new MapSDKSharedPreferences(context);
                }
            }
        }
        return instance;
    }

    public String getMapKey() {
        return preferences.getString(MAP_KEY, "");
    }

    public void setMapKey(String key) {
        preferences.edit().putString(MAP_KEY, key).apply();
    }

    public String getMapConfig() {
        return preferences.getString(MAP_CONFIG, "");
    }

    public void setMapConfig(String config) {
        preferences.edit().putString(MAP_CONFIG, config).apply();
    }

    public String getUuid() {
        return preferences.getString(UUID, "");
    }

    public void setUuid(String uuid) {
        preferences.edit().putString(UUID, uuid).apply();
    }

    public String getSig() {
        return preferences.getString(SIG, "");
    }

    public void setSig(String sig) {
        preferences.edit().putString(SIG, sig).apply();
    }
}
