// Stand-in for the privacy SDK's permission guard: a privacy permission ("Camera", "Locate.once",
// "Storage.read", ...) is granted when Android grants the permissions behind it; above zero means
// granted, below zero not, zero an unknown permission.
package com.meituan.android.privacy.interfaces;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class IPermissionGuard {
    public int checkPermission(Context context, String permissionId, String token) {
        String[] permissions = androidPermissions(permissionId);
        if (permissions == null) {
            return 0;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
        }
        return -1;
    }

    private static String[] androidPermissions(String permissionId) {
        if (permissionId == null) {
            return null;
        }
        switch (permissionId) {
            case "Camera":
                return new String[]{Manifest.permission.CAMERA};
            case "Storage.read":
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            case "Storage.write":
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case "Locate.once":
            case "Locate.continuous":
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case "Microphone":
                return new String[]{Manifest.permission.RECORD_AUDIO};
            default:
                return null;
        }
    }
}
