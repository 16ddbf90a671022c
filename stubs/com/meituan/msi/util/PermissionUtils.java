/*
 * Stand-in for the MSI container's permission utilities (PermissionUtils), not in the program: whether the
 * app may locate (Android's fine or coarse location permission); the container's scene token is not checked.
 */
package com.meituan.msi.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasLocationPermission(Context context, String token) {
        return context != null
                && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
