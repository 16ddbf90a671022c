/*
 * Stand-in for the MSI container's map utilities (MapJsonUtils), not in the program: the place a page's
 * script gives in an object's "latitude" and "longitude".
 */
package com.meituan.msi.lib.map.utils;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public final class MapJsonUtils {

    private MapJsonUtils() {
    }

    /** Null when either is missing or not a number. */
    public static LatLng parseLatLng(JsonObject object) {
        if (object == null || !object.has("latitude") || !object.has("longitude")) {
            return null;
        }
        try {
            return new LatLng(object.get("latitude").getAsDouble(), object.get("longitude").getAsDouble());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
