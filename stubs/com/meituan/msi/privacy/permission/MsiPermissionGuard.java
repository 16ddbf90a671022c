/*
 * Stand-in for the MSI container's permission guard (MsiPermissionGuard), a host that is not in the
 * program: the container checks the scene token before it gives a permission; here the Android permission
 * behind each privacy name decides (the privacy SDK's stand-in). A request asks the system for those not
 * yet granted and answers at once with each one's state as it stands (PERMISSION_GRANTED or DENIED).
 */
package com.meituan.msi.privacy.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.meituan.android.privacy.interfaces.Privacy;

import java.util.ArrayList;
import java.util.List;

public class MsiPermissionGuard {

    public interface PermissionCallback {
        void onResult(String token, String[] permissions, int[] grantResults, String error);
    }

    public void requestPermissions(Context context, String[] permissions, String token, PermissionCallback callback) {
        int[] results = new int[permissions.length];
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = isGranted(context, permissions[i], token);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (!granted) {
                missing.add(Privacy.androidPermission(permissions[i]));
            }
        }
        if (!missing.isEmpty() && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 0);
        }
        callback.onResult(token, permissions, results, null);
    }

    /** False for no results. */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(Context context, String permission, String token) {
        return Privacy.createPermissionGuard().checkPermission(context, permission, token) > 0;
    }
}
