package com.sankuai.meituan.pai.permissionhelper;

import android.Manifest;

/**
 * Asks for the location permission in the activity on top (the location tip's button).
 */
public final class LocationPermissionHelper {

    private LocationPermissionHelper() {
    }

    public static void requestLocationPermission() {
        PermissionHelper.request(Utils.getTopActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                null, null);
    }
}
