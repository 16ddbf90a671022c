/*
 * Stand-in for the MSI container's map utilities (MapJsonUtils), not in the program: the place a page's
 * script gives in an object's "latitude" and "longitude", and an area by its "northeast" and "southwest".
 */
package com.meituan.msi.lib.map.utils;

import com.google.gson.JsonObject;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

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

    /** Latitude -90..90 and longitude -180..180. */
    public static boolean isValidLatLng(double latitude, double longitude) {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }

    /** Null when either corner is missing or out of range. */
    public static LatLngBounds parseBounds(JsonObject object) {
        if (object == null || !object.has("northeast") || !object.has("southwest")) {
            return null;
        }
        LatLng northeast = parseLatLng(object.getAsJsonObject("northeast"));
        LatLng southwest = parseLatLng(object.getAsJsonObject("southwest"));
        if (northeast == null || southwest == null
                || !isValidLatLng(northeast.latitude, northeast.longitude)
                || !isValidLatLng(southwest.latitude, southwest.longitude)) {
            return null;
        }
        return new LatLngBounds(southwest, northeast);
    }
}
