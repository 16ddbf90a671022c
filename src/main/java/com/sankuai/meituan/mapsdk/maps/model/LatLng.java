/*
 * An immutable pair of latitude and longitude that can pass through an Android Parcel. Equality
 * and hash use the exact double values through Double.compare and doubleToLongBits, so 0.0 and
 * -0.0 differ while NaN equals NaN. The constructor neither clamps nor checks ranges; isValid does
 * the check on request.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLng implements Parcelable {

    /**
     * The latitude of this location.
     */
    public final double latitude;

    /**
     * The longitude of this location.
     */
    public final double longitude;

    /**
     * 纬度，经度，
     * 经度范围-180到180度。（经度值-180和180表示国际日期变更线）
     * 纬度范围-90到90度。（纬度值-90和90表示南北极）
     */
    public LatLng(double latitude, double longitude) {
        // Values are stored as given, so a LatLng outside the documented ranges can exist.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Whether the point lies in the ranges above: latitude from -90 to 90, longitude from -180 to 180.
     */
    public boolean isValid() {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain LatLng.
        if (o == null || getClass() != o.getClass()) return false;

        LatLng latLng = (LatLng) o;

        return Double.compare(latLng.latitude, latitude) == 0
                && Double.compare(latLng.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Folds each 64-bit pattern into 32 bits by xoring its two halves, then combines them with
        // the factor 31; equal LatLngs therefore give equal hashes.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // The output looks like lat/lng: (39.9,116.4), with latitude first.
        str.append("lat/lng");
        str.append(": (");
        str.append(latitude);
        str.append(",");
        str.append(longitude);
        str.append(")");
        return str.toString();
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            // Reads longitude first because writeToParcel writes it first; if the two orders
            // differ, the fields swap.
            double longitude = in.readDouble();
            double latitude = in.readDouble();
            return new LatLng(latitude, longitude);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }



}
