/*
 * Holds a latitude/longitude rectangle whose longitude span may cross the anti-meridian, which
 * shows as a west longitude greater than the east one. Containment, overlap and centre all branch
 * on that case. extend and the Builder grow the span toward whichever edge needs fewer degrees,
 * using the two span helpers. The Builder keeps its running bounds in public mutable fields and
 * passes them to the constructor, which puts the smaller latitude in southwest.
 */
package com.meituan.qcs.android.map.model;

import android.support.annotation.NonNull;

/**
 * 经纬度矩形范围
 */
public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * South ends up as the smaller latitude, and the longitudes are kept as given: west is the
     * southwest longitude and east the northeast longitude. For (10, 170) and (20, -170) the result
     * is west 170 and east -170, a 20-degree span across the anti-meridian. Swapping the corners
     * swaps west and east, which gives the complementary span.
     */
    public LatLngBounds(@NonNull LatLng southwest, @NonNull LatLng northeast) {
        this.southwest = new LatLng(Math.min(southwest.latitude, northeast.latitude), southwest.longitude);
        this.northeast = new LatLng(Math.max(southwest.latitude, northeast.latitude), northeast.longitude);
    }

    public static Builder newBuilder() {
        return new Builder();
    }
    /**
     * 传入点是否在边界中
     *
     * @param point 点
     * @return 如果在，true
     */
    public boolean contains(@NonNull LatLng point) {
        // Both tests are inclusive, so a point lying on any edge counts as contained.
        return containsLatitude(point.latitude) && containsLongitude(point.longitude);
    }

    /**
     * 边界是否被包容
     *
     * @param other 边界
     * @return 如果在，true
     */
    public boolean containsBounds(LatLngBounds other) {
        if (other == null) {
            return false;
        }
        // Only the two corners of other are tested, not its edges or interior.
        return contains(other.southwest) && contains(other.northeast);
    }

    /**
     * 两矩形是否相交
     *
     * @param other 边界
     * @return 如果相交，true
     */
    public boolean intersects(LatLngBounds other) {
        // A null argument yields false; otherwise the result is true when the overlap test passes
        // in either direction.
        return other != null && (overlaps(other) || other.overlaps(this));
    }

    /**
     * 两矩形是否重叠，如果不重叠返回false
     *
     * @param other   另一边界
     * @return 如果重叠, true
     */
    public boolean overlaps(LatLngBounds other) {
        if (other == null || other.northeast == null
                || other.southwest == null || this.northeast == null
                || this.southwest == null) {
            return false;
        }
        // dis is twice the gap between the two longitude centres, and len is the sum of the two
        // widths. A crossing span's raw width is negative (170..-170 gives -340), so 360 is added
        // to len, and dis shifts by 360 to move that span's centre to the far side.
        double dis = other.northeast.longitude + other.southwest.longitude - this.northeast.longitude - this.southwest.longitude;
        double len = this.northeast.longitude - this.southwest.longitude + other.northeast.longitude - other.southwest.longitude;
        if (other.southwest.longitude > other.northeast.longitude) {
            dis += 360;
            len += 360;
        }
        if (this.southwest.longitude > this.northeast.longitude) {
            dis -= 360;
            len += 360;
        }
        // Folds dis into 0..360 so the gap is measured the short way round. For this 170..-170 and
        // other -175..-165, dis is -700 and len is 30; dis folds to 20, and 20 < 30 means they
        // overlap.
        dis = Math.abs(((dis % 720) + 1080) % 720 - 360);
        double disTmp = Math.abs((other.northeast.latitude + other.southwest.latitude - this.northeast.latitude - this.southwest.latitude));
        double lenTmp = this.northeast.latitude - this.southwest.latitude + other.northeast.latitude - other.southwest.latitude;
        // The comparisons are strict, so rectangles that only share an edge do not overlap: 0..10
        // and 10..20 give dis 20 and len 20.
        return dis < len && disTmp < lenTmp;
    }

    /**
     * 扩展边界使之包括传入点
     *
     * @param point 新的点
     * @return 原边界和传入点一起构成的新边界
     */
    public LatLngBounds extend(LatLng point) {
        double newSouth = Math.min(southwest.latitude, point.latitude);
        double newNorth = Math.max(northeast.latitude, point.latitude);
        double newWest = southwest.longitude;
        double newEast = northeast.longitude;
        double b = point.longitude;
        // A longitude outside the span moves whichever edge needs fewer degrees, and a tie moves
        // east. For span 0..10 and point -5, moving west costs 5 and moving east costs 345, so
        // west becomes -5.
        if (!containsLongitude(b)) {
            if (eastwardSpan(newWest, b) < westwardSpan(newEast, b)) {
                newWest = b;
            } else {
                newEast = b;
            }
        }

        return new LatLngBounds(new LatLng(newSouth, newWest), new LatLng(newNorth, newEast));
    }

    private boolean containsLatitude(double latitude) {
        return southwest.latitude <= latitude && latitude <= northeast.latitude;
    }

    private boolean containsLongitude(double longitude) {
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= longitude && longitude <= northeast.longitude;
        } else {
            // bounds span the anti-meridian
            return southwest.longitude <= longitude || longitude <= northeast.longitude;
        }
    }

    /**
     * 获取边界中间点
     *
     * @return Bounds中点, 不是空间中的中点
     */
    public LatLng center() {
        // A span with west 170 and east -170 crosses 180, so its centre longitude is -180, not 0.
        double lng = (southwest.longitude + northeast.longitude) / 2;
        if (southwest.longitude > northeast.longitude) {
            // Shifts the plain average by 180. West 160 and east -140 average to 10, which gives
            // -170.
            lng = lng >= 0 ? lng - 180 : lng + 180;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
    }

    @Override
    public String toString() {
        return "LatLngBounds{" +
                "southwest:" + (southwest != null ? "La" + southwest.latitude + ",Lng" + southwest.longitude : "") +
                " || northeast:" + (northeast != null ? "La" + northeast.latitude + ",Lng" + northeast.longitude : "") +
                '}';
    }

    public boolean isValid() {
        return southwest != null && southwest.isValid() && northeast != null && northeast.isValid();
    }

    private static double eastwardSpan(double start, double end) {
        // Degrees from end eastward round to start, in 0..360 for longitudes within -180..180.
        // Callers use it as the cost of moving the west edge to end.
        return (start - end + 360) % 360;
    }

    private static double westwardSpan(double start, double end) {
        // Degrees from start eastward round to end, used as the cost of moving the east edge to
        // end.
        return (end - start + 360) % 360;
    }

    public static final class Builder {

        /**
         * The infinite starting values let the first include set both south and north to that
         * point's latitude.
         */
        public double south = Double.POSITIVE_INFINITY;
        public double north = Double.NEGATIVE_INFINITY;

        /**
         * NaN marks that no point has been included yet; the first include replaces both edges
         * with its longitude.
         */
        public double west = Double.NaN;
        public double east = Double.NaN;


        public final Builder include(LatLng point) {

            double lat = point.latitude;
            double lng = point.longitude;

            south = Math.min(south, lat);
            north = Math.max(north, lat);

            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLongitude(lng)) {
                if (eastwardSpan(west, lng) < westwardSpan(east, lng)) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        private boolean containsLongitude(double lng) {
            if (west <= east) {
                return west <= lng && lng <= east;
            } else {
                // bounds span the anti-meridian
                return west <= lng || lng <= east;
            }
        }

        /**
         * The constructor orders the latitudes a second time.
         */
        public final LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }

}
