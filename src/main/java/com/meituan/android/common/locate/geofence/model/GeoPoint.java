/*
 * A latitude/longitude pair with an accuracy value, checked on construction through
 * LocationUtils.locCorrect, so a point failing that check cannot be created. The fields have no
 * setters. Equality compares only latitude and longitude with ==, and hashCode is built to agree
 * with it, so accuracy plays no part. getX and getY give the same coordinates with x as longitude
 * and y as latitude.
 */
package com.meituan.android.common.locate.geofence.model;

import android.location.Location;

import com.meituan.mars.android.libmain.utils.LocationUtils;

/**
 * geo point class for geoFence
 *
 */
public class GeoPoint {
    private double accuracy;
    private double latitude;
    private double longitude;

    public GeoPoint(double latitude,double longitude) throws IllegalArgumentException {
        // Accuracy defaults to 0.0.
        this(latitude,longitude,0.0);
    }
    public GeoPoint(double latitude,double longitude,double accuracy)
            throws  IllegalArgumentException{
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        // The fields are assigned first because isValid reads them; invalid coordinates throw
        // IllegalArgumentException.
        if(!isValid()){
            throw new IllegalArgumentException("illegal latitude or longitude");
        }
    }

    public GeoPoint(Location location){
        // The float accuracy of the Location widens to double, and invalid coordinates throw as in
        // the other constructors.
        this(location.getLatitude(),location.getLongitude(),location.getAccuracy());
    }



    @Override
    public boolean equals(Object obj) {
        /**
         * if this == obj
         * return true ;
         */
        if(this == obj){
            return true ;
        }
        /**
         * 判断是不是point
         */
        if(obj instanceof  GeoPoint){
            // Uses == on doubles, so 0.0 and -0.0 are equal; accuracy is ignored, so points that
            // differ only in accuracy are equal.
            return getLatitude() == ((GeoPoint)obj).getLatitude() &&
                    getLongitude() == ((GeoPoint)obj).getLongitude() ;
        }
        /**
         * others
         */
        return false ;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0 so the hash agrees with the == comparison in equals.
        long lat = Double.doubleToLongBits(getLatitude() + 0.0);
        long lng = Double.doubleToLongBits(getLongitude() + 0.0);
        // Folds each 64-bit pattern into 32 bits as Double.hashCode does, then combines the two
        // halves with the multiplier 31.
        int result = (int) (lat ^ (lat >>> 32));
        return 31 * result + (int) (lng ^ (lng >>> 32));
    }

    public double getAccuracy(){
        return accuracy ;
    }
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @return X 坐标
     */
    public final double getX(){
        return longitude ;
    }

    /**
     * @return y 坐标
     */
    public final double getY(){
        return latitude ;
    }

    public final boolean isValid(){
        return LocationUtils.locCorrect(latitude,longitude);
    }



}
