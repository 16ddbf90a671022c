package com.meituan.android.common.locate;

import android.location.Location;

/**
 * A fix of the location SDK: an Android Location with the SDK's status code (0 is a good fix).
 */
public class MtLocation extends Location {
    private int statusCode;

    public MtLocation(Location location) {
        super(location);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
