/*
 * Stand-in for the privacy SDK's entry (outside code that no registry serves): the SDK checks the
 * scene token before it gives a permission or a resolver; here the Android permission behind each
 * privacy name decides, and the resolver is the context's own.
 */
package com.meituan.android.privacy.interfaces;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.support.v4.content.ContextCompat;

public final class Privacy {
    private Privacy() {
    }

    /** Checks a permission by its privacy name ("Camera", "Storage.read", "Storage.write", "Locate.once"). */
    public static final class PermissionGuard {
        /** 1 when granted, -1 when not. */
        public int checkPermission(Context context, String permission, String token) {
            return ContextCompat.checkSelfPermission(context, androidPermission(permission)) == PackageManager.PERMISSION_GRANTED ? 1 : -1;
        }
    }

    public static PermissionGuard createPermissionGuard() {
        return new PermissionGuard();
    }

    public static MtSensorManager createSensorManager(Context context, String token) {
        return new MtSensorManager((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    public static ContentResolver createContentResolver(Context context, String token) {
        return context.getContentResolver();
    }

    public static String androidPermission(String permission) {
        switch (permission) {
            case "Camera":
                return Manifest.permission.CAMERA;
            case "Storage.read":
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case "Storage.write":
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case "Locate.once":
                return Manifest.permission.ACCESS_FINE_LOCATION;
            default:
                return permission;
        }
    }
}
