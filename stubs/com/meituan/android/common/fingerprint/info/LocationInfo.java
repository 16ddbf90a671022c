// Stand-in for the device fingerprint SDK: a cached location that the host hands to it.
package com.meituan.android.common.fingerprint.info;

public class LocationInfo {
    public final double latitude;
    public final double longitude;

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
