package com.sankuai.common.utils;

import android.location.Location;

/**
 * Distances on the ground between a point and a location fix.
 */
public class DistanceFormat {

    /** Metres from the point (lat, lng) to the location. */
    public static double getDistance(double lat, double lng, Location location) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lng, location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }
}
