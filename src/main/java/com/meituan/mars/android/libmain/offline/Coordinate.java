/*
 * Immutable latitude/longitude pair in degrees, range-checked on construction and compared by
 * exact value.
 */
package com.meituan.mars.android.libmain.offline;

import java.io.Serializable;

public final class Coordinate implements Serializable {

    private static final long serialVersionUID = 6982596967538963620L;
    private final double lat;
    private final double lon;

    public Coordinate(double lat, double lon)
    {
        // Bounds are inclusive, so 90 and -180 pass and 90.5 throws; NaN passes because
        // Math.abs(NaN) > 90 is false.
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
            throw new IllegalArgumentException("Can't have lat/lon values out of (-90,90)/(-180/180)");
        this.lat = lat;
        this.lon = lon;
    }

    public double getLatitude()
    {
        return lat;
    }

    public double getLongitude()
    {
        return lon;
    }

    @Override
    public String toString()
    {
        return "(" + lat + "," + lon + ")";
    }

    /**
     * Unlike toString, which prints full doubles in brackets, this gives at most six decimals as
     * "lat,lon", the form parseCoordinate reads.
     */
    public String toCoordinateString()  {
        return CoordinateUtil.formatCoordinate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        Coordinate other = (Coordinate) o;
        // Comparing bit patterns keeps equals consistent with hashCode; 0.0 and -0.0 therefore
        // differ.
        if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat)) {
            return false;
        }
        if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(lat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
