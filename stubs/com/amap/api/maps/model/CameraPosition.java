/*
 * Stand-in for the AMap SDK (CameraPosition): where the camera looks.
 */
package com.amap.api.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /** Kept in a Bundle by the home map: the target's degrees, zoom, tilt and bearing. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(target == null ? 0 : 1);
        if (target != null) {
            dest.writeDouble(target.latitude);
            dest.writeDouble(target.longitude);
        }
        dest.writeFloat(zoom);
        dest.writeFloat(tilt);
        dest.writeFloat(bearing);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel source) {
            LatLng target = source.readInt() == 1 ? new LatLng(source.readDouble(), source.readDouble()) : null;
            return new CameraPosition(target, source.readFloat(), source.readFloat(), source.readFloat());
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
