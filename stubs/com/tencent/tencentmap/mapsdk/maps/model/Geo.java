/*
 * Stand-in for the Tencent map SDK (Geo): distances on the sphere and the Web Mercator plane that the stand-in map uses.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

final class Geo {

    static final double EARTH_RADIUS = 6378137d;

    private Geo() {
    }

    /**
     * The great-circle distance in meters.
     */
    static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
