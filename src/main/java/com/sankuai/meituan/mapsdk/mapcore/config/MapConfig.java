package com.sankuai.meituan.mapsdk.mapcore.config;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Switches of the map SDK per map key: whether the gestures of that key's maps are logged.
 */
public final class MapConfig {

    private static final Set<String> GESTURE_LOG_KEYS = new CopyOnWriteArraySet<>();

    private MapConfig() {
    }

    public static void setGestureLog(String mapKey, boolean enabled) {
        if (enabled) {
            GESTURE_LOG_KEYS.add(mapKey);
        } else {
            GESTURE_LOG_KEYS.remove(mapKey);
        }
    }

    public static boolean isGestureLog(String mapKey) {
        return mapKey != null && GESTURE_LOG_KEYS.contains(mapKey);
    }
}
