/*
 * Reports whether the app holds a permission, choosing the check from the device API level and the
 * app's target SDK.
 */
package com.meituan.android.common.dfingerprint.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

public class Permissions {

    public static boolean isPermissionGranted(String perm, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Marshmallow or later, apps that target runtime permissions use the context's
                // own check. Older targets and older devices go through the support-library
                // PermissionChecker, which also takes app-op state into account.
                if (context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    return context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
                } else {
                    return PermissionChecker.checkSelfPermission(context, perm) == PermissionChecker.PERMISSION_GRANTED;
                }
            }

            return PermissionChecker.checkSelfPermission(context, perm) == PermissionChecker.PERMISSION_GRANTED;
        } catch (Exception e) {
            DFPLog.error(e);
            return false;
        }
    }
}
