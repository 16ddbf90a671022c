/*
 * Stand-in for the poi camera library's permission request (outside code that no registry serves):
 * the Android permissions behind the privacy names are asked of the system for the activity; the
 * callback hears once, of the first that is still not granted, else that all are.
 */
package com.meituan.poi.camera.privacy;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.meituan.android.privacy.interfaces.Privacy;

import java.util.List;

public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static void request(Activity activity, List<String> permissions, List<String> tokens, PermissionRequestCallback callback) {
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (Privacy.createPermissionGuard().checkPermission(activity, permission, tokens.get(i)) <= 0) {
                ActivityCompat.requestPermissions(activity, new String[]{Privacy.androidPermission(permission)}, 0);
                callback.onPermissionResult(permission, false, -1);
                return;
            }
        }
        callback.onPermissionResult(permissions.isEmpty() ? null : permissions.get(0), true, 0);
    }
}
