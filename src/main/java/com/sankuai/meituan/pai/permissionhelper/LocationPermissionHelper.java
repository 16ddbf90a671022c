package com.sankuai.meituan.pai.permissionhelper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the location permission in the activity on top (the location tip's button), or tells
 * whether it is granted.
 */
public final class LocationPermissionHelper {

    private LocationPermissionHelper() {
    }

    public static void requestLocationPermission() {
        PermissionHelper.request(Utils.getTopActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                null, null);
    }

    /**
     * Tells the callback at once whether the precise location permission is granted, asking for
     * nothing; the scene and the privacy token name the use for the privacy review.
     */
    public static void checkPermission(Activity activity, String scene, String privacyToken, PermissionCallback callback) {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        callback.onResult(result == PackageManager.PERMISSION_GRANTED, result);
    }
}
