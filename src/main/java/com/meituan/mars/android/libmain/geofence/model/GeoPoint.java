/*
 * A latitude/longitude pair carrying an accuracy value, rejected at construction when
 * LocationUtils.locCorrect refuses the coordinates. No method changes the fields after
 * construction. equals and hashCode look only at latitude and longitude, so points that differ
 * only in accuracy are equal; the shape classes rely on this when comparing centers and vertices.
 * The geometry code reads coordinates through the final get...Value accessors.
 */
package com.meituan.mars.android.libmain.geofence.model;

import android.location.Location;

import com.meituan.mars.android.libmain.utils.LocationUtils;

public class GeoPoint {
    private double latitude;
    private double longitude;
    private double accuracy;

    public GeoPoint(double latitude, double longitude) throws IllegalArgumentException {
        // Accuracy 0 means the point gets no extra margin when a shape's contains considers
        // accuracy.
        this(latitude, longitude, 0);
    }

    /**
     * 构建坐标点
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param accuracy  精度
     * @throws IllegalArgumentException 坐标点不合法的时候抛出异常
     */
    public GeoPoint(double latitude, double longitude, double accuracy) throws IllegalArgumentException {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;

        // The fields are assigned before this check because isValid reads them.
        if (!isValid()) {
            throw new IllegalArgumentException("illegal latitude or longitude");
        }
    }

    public GeoPoint(Location location) {
        // The platform's float accuracy is widened to double. A Location without an accuracy
        // reports 0.
        this(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    public final boolean isValid() {
        return LocationUtils.locCorrect(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns the same value as getLatitude, but it is final, so an override cannot change it.
     */
    public final double getLatitudeValue() {
        return latitude;
    }

    public final double getLongitudeValue() {
        return longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GeoPoint) {
            // Exact double comparison, where 0.0 == -0.0 holds; hashCode normalises for exactly
            // that case.
            return getLatitude() == ((GeoPoint) o).getLatitude()
                    && getLongitude() == ((GeoPoint) o).getLongitude();
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0 so the hash agrees with the == comparison in equals.
        long lat = Double.doubleToLongBits(getLatitude() + 0.0);
        long lng = Double.doubleToLongBits(getLongitude() + 0.0);
        // Folds the 64-bit pattern to an int as Double.hashCode does, then combines the two
        // coordinates with multiplier 31.
        int result = (int) (lat ^ (lat >>> 32));
        return 31 * result + (int) (lng ^ (lng >>> 32));
    }

    /**
     * 获取当前 GeoPoint 的精度
     *
     * @return 当前 GeoPoint 的精度
     */
    public double getAccuracy() {
        return accuracy;
    }
}
