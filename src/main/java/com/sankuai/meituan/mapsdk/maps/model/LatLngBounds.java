/*
 * A latitude and longitude box that may cross the 180 degree line; a southwest longitude greater
 * than the northeast one marks that case. contains, getCenter, including and overlaps all handle
 * the wrap. The Builder grows a box point by point, extending west or east for each new longitude,
 * whichever adds fewer degrees. Boxes are immutable, and including returns a new one.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.support.annotation.NonNull;

public class LatLngBounds {

    /**
     * The minimum latitude and longitude.
     */
    public final LatLng southwest;

    /**
     * The maximum latitude and longitude.
     */
    public final LatLng northeast;

    /**
     * Latitudes are put in order, and the longitudes are kept as given: west is the southwest
     * longitude and east the northeast longitude. Example: southwest longitude 170 and northeast
     * longitude -170 give a 20 degree span across 180.
     */
    public LatLngBounds(@NonNull LatLng southwest, @NonNull LatLng northeast) {
        this.southwest = new LatLng(Math.min(southwest.latitude, northeast.latitude), southwest.longitude);
        this.northeast = new LatLng(Math.max(southwest.latitude, northeast.latitude), northeast.longitude);
    }

    public static Builder builder() {
        return new Builder();
    }

    private boolean containsLatitude(double lat) {
        return southwest.latitude <= lat && lat <= northeast.latitude;
    }

    /**
     * Example with a wrap, west 170 and east -170: the else branch accepts 175 and -175 but
     * rejects 0.
     */
    private boolean containsLongitude(double lng) {
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= lng && lng <= northeast.longitude;
        } else {
            return southwest.longitude <= lng || lng <= northeast.longitude;
        }
    }

    /**
     * Degrees to travel west from one longitude to another, from 0 up to 360. Example: from -170
     * to 170 gives ((-170-170)+360)%360 = 20. The +360 keeps the result non-negative only while
     * the two inputs differ by at most 360.
     */
    private static double westwardSpan(double from, double to) {
        return ((from - to) + 360) % 360;
    }

    /**
     * Example, eastward from 170 to -170: ((-170-170)+360)%360 = 20.
     */
    private static double eastwardSpan(double from, double to) {
        return ((to - from) + 360) % 360;
    }

    public boolean contains(@NonNull LatLng point) {
        return containsLatitude(point.latitude) && containsLongitude(point.longitude);
    }

    /**
     * A box counts as inside when both of its corners are; a null box gives false.
     */
    public boolean contains(LatLngBounds bounds) {
        return bounds != null && contains(bounds.southwest)
                && contains(bounds.northeast);
    }

    public LatLng getCenter() {
        // For a wrapped box the plain average lands on the far side of the globe, so it is moved
        // by 180. Example: west 170 and east -170 average 0, which becomes -180.
        double lng = (southwest.longitude + northeast.longitude) / 2;
        if (southwest.longitude > northeast.longitude) {
            lng = lng >= 0 ? lng - 180 : lng + 180;
        }
        return new LatLng(((southwest.latitude + northeast.latitude) / 2), lng);
    }

    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double lng1 = northeast.longitude;
        double lng2 = southwest.longitude;
        double lng3 = point.longitude;
        double west;
        double east;
        // If the longitude is already inside, only the latitudes can grow. Otherwise the box
        // extends west or east, whichever adds fewer degrees. Example: box 0 to 10 and point -20
        // give westward 20 against eastward 330, so west becomes -20. Ties extend east.
        if (containsLongitude(lng3)) {
            west = lng2;
            east = lng1;
        } else if (westwardSpan(lng2, lng3) < eastwardSpan(lng1, lng3)) {
            west = lng3;
            east = lng1;
        } else {
            west = lng2;
            east = lng3;
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    public static final class Builder {
        /**
         * These start values make the first include set south and north to that point's latitude;
         * a NaN west marks that no longitude has been seen yet.
         */
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder() {

        }

        /**
         * The same test as the outer containsLongitude, but on the builder's running west and
         * east.
         */
        private boolean containsLongitude(double lng) {
            if (west <= east) {
                return west <= lng && lng <= east;
            } else {
                return west <= lng || lng <= east;
            }
        }

        public final Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);

            double lng = point.longitude;

            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLongitude(lng)) {
                // Ties extend east, as in including.
                if (westwardSpan(west, lng) < eastwardSpan(east, lng)) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        /**
         * With no include call, south is +infinity, north is -infinity and both longitudes are
         * NaN. The constructor then orders the infinities, so the box spans all latitudes with NaN
         * longitudes.
         */
        public final LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }


    }




    public boolean intersects(LatLngBounds bounds) {
        // True when either box's overlaps test passes; a null box gives false.
        return bounds != null && (overlaps(bounds) || bounds.overlaps(this));
    }

    /**
     * Works on doubled values: edge sums stand for twice the centers and edge differences for the
     * widths. On each axis the boxes overlap when twice the center gap is below the sum of the
     * widths. Example: 0 to 10 and 5 to 20 give 15 < 25, so they overlap. The test is strict, so 0
     * to 10 and 10 to 20 give 20 < 20 and do not overlap.
     */
    public boolean overlaps(LatLngBounds other) {
        if (other == null || other.northeast == null
                || other.southwest == null || northeast == null || southwest == null) {
            return false;
        }
        // 判断互相的中点及长度
        double midXDiff = other.northeast.longitude + other.southwest.longitude - northeast.longitude - southwest.longitude;
        double sumWidthX = northeast.longitude - southwest.longitude + other.northeast.longitude - other.southwest.longitude;
        // The other box wraps, so its east edge reads 360 too low; both its edge sum and its width
        // get the 360 back.
        if (other.southwest.longitude > other.northeast.longitude) {
            midXDiff += 360;
            sumWidthX += 360;
        }
        // This box wraps too; its edges enter the gap with a minus sign, so the gap loses 360,
        // while its width still gains 360.
        if (southwest.longitude > northeast.longitude) {
            midXDiff -= 360;
            sumWidthX += 360;
        }
        // Brings the doubled gap into -360 to 360, so centers on opposite sides of the 180 line
        // are compared the short way round.
        midXDiff = ((midXDiff % 720) + 1080) % 720 - 360;

        double midYDiff = other.northeast.latitude + other.southwest.latitude - northeast.latitude - southwest.latitude;
        double sumHeightY = northeast.latitude - southwest.latitude + other.northeast.latitude - other.southwest.latitude;

        return Math.abs(midXDiff) < sumWidthX && Math.abs(midYDiff) < sumHeightY;
    }

}
