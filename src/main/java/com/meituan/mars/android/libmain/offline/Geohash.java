/*
 * Converts between coordinates and geohash strings and derives a cell's bounds, centre and
 * neighbours. Each character carries five bits, from 16 down to 1, and the bits alternate
 * longitude, latitude, longitude, and so on across the whole string. Each bit halves the current
 * range and keeps the upper half when it is 1. Decoding runs in the constructor, so each instance
 * holds its string together with its lat/lng box; fromCoordinates encodes and then decodes its own
 * result.
 */
package com.meituan.mars.android.libmain.offline;

/**
 * A geohash cell: base32 of the interleaved longitude and latitude bits, longitude first.
 */
public class Geohash {
    /**
     * The lookup table is lowercase, so fromHashString lowercases its input before decoding; a
     * character outside the table throws IllegalArgumentException.
     */
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final String hash;
    private final double minLat;
    private final double maxLat;
    private final double minLng;
    private final double maxLng;

    private Geohash(String hash) {
        this.hash = hash;
        double[] lat = {-90d, 90d};
        double[] lng = {-180d, 180d};
        // even is not reset at each character, so the longitude/latitude alternation carries
        // across characters. An empty hash decodes to the whole world.
        boolean even = true;
        for (int i = 0; i < hash.length(); i++) {
            int cd = BASE32.indexOf(hash.charAt(i));
            if (cd < 0) {
                throw new IllegalArgumentException("not a geohash: " + hash);
            }
            // Worked example: "s" is index 24, binary 11000. Longitude 1 gives [0,180], latitude 1
            // gives [0,90], longitude 0 gives [0,90], latitude 0 gives [0,45] and longitude 0
            // gives [0,45], so the cell is latitude 0 to 45 and longitude 0 to 45.
            for (int mask = 16; mask > 0; mask >>= 1) {
                double[] range = even ? lng : lat;
                double mid = (range[0] + range[1]) / 2;
                if ((cd & mask) != 0) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        minLat = lat[0];
        maxLat = lat[1];
        minLng = lng[0];
        maxLng = lng[1];
    }

    public static Geohash fromHashString(String hash) {
        return new Geohash(hash.toLowerCase());
    }

    public static Geohash fromCoordinates(double latitude, double longitude, int precision) {
        double[] lat = {-90d, 90d};
        double[] lng = {-180d, 180d};
        StringBuilder sb = new StringBuilder(precision);
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (sb.length() < precision) {
            double[] range = even ? lng : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            // A value exactly on the midpoint goes to the upper half. For latitude 10 and
            // longitude 20 at precision 1, the bits are 1,1,0,0,0, so ch is 24 and the result is
            // "s".
            if (value >= mid) {
                ch |= 16 >> bit;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            // After the fifth bit (bit == 4), the character is written and the bit position and
            // the accumulator both start over.
            if (bit < 4) {
                bit++;
            } else {
                sb.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return new Geohash(sb.toString());
    }

    public String toHashString() {
        return hash;
    }

    public Coordinate getCenter() {
        return new Coordinate(getCenterLatitude(), getCenterLongitude());
    }

    public double getCenterLatitude() {
        return (minLat + maxLat) / 2;
    }

    public double getCenterLongitude() {
        return (minLng + maxLng) / 2;
    }

    /**
     * The eight cells around this one, of the same precision: N, NE, E, SE, S, SW, W, NW.
     */
    public Geohash[] getNeighbors() {
        double dLat = maxLat - minLat;
        double dLng = maxLng - minLng;
        double lat = getCenterLatitude();
        double lng = getCenterLongitude();
        double[][] offsets = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        Geohash[] neighbors = new Geohash[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            // The centre is moved by one whole cell height or width, which lands inside the
            // neighbouring cell. Latitude is clamped at the poles and longitude wraps across the
            // ±180 line, so a cell at the edge gets neighbours from the far side.
            double nLat = Math.max(-90d, Math.min(90d, lat + offsets[i][0] * dLat));
            double nLng = lng + offsets[i][1] * dLng;
            if (nLng > 180d) {
                nLng -= 360d;
            } else if (nLng < -180d) {
                nLng += 360d;
            }
            neighbors[i] = fromCoordinates(nLat, nLng, hash.length());
        }
        return neighbors;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the string. Since fromHashString lowercases, "S" and "s" give
        // equal objects.
        return o instanceof Geohash && ((Geohash) o).hash.equals(hash);
    }

    @Override
    public int hashCode() {
        return hash.hashCode();
    }

    @Override
    public String toString() {
        return hash;
    }
}
