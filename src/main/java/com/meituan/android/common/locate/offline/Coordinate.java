/*
 * Immutable, serializable latitude and longitude pair in degrees; the constructor range-checks
 * both values, equality compares exact bit patterns, and the comma-separated text form comes from
 * CoordinateUtil.
 */
package com.meituan.android.common.locate.offline;

import java.io.Serializable;

public final class Coordinate implements Serializable
{
    private static final long serialVersionUID = 6982596967538963620L;

    private final double latitude;

    private final double longitude;

    /**
     * Bounds are inclusive: 90 and -180 are accepted, while 90.000001 throws. NaN passes the
     * check, because any comparison with NaN is false.
     */
    public Coordinate(final double latitude, final double longitude)
    {
        if ((Math.abs(latitude) > 90) || (Math.abs(longitude) > 180))
        {
            throw new IllegalArgumentException(
                    "Can't have lat/lon values out of (-90,90)/(-180/180)");
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Coordinate other = (Coordinate) obj;
        // Comparing doubleToLongBits makes 0.0 and -0.0 unequal and NaN equal to itself, which
        // matches the hash below.
        if (Double.doubleToLongBits(this.latitude) != Double
                .doubleToLongBits(other.latitude))
        {
            return false;
        }
        if (Double.doubleToLongBits(this.longitude) != Double
                .doubleToLongBits(other.longitude))
        {
            return false;
        }
        return true;
    }

    /**
     * Keeps at most six fraction digits, so (39.9, 116.4) gives "39.9,116.4";
     * CoordinateUtil.create parses this form back.
     */
    public String format()
    {
        return CoordinateUtil.format(this);
    }

    public double getLatitude()
    {
        return this.latitude;
    }

    public double getLongitude()
    {
        return this.longitude;
    }

    @Override
    public int hashCode()
    {
        // Each field is mixed the same way as Double.hashCode and folded with 31, so coordinates
        // that are equal under equals also hash alike.
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(this.latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        // Prints the full, unrounded Double.toString form, unlike format.
        return "(" + this.latitude + "," + this.longitude + ")";
    }
}
