package com.meituan.android.common.utils.mtguard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

public class Permissions {
    /**
     * Any exception counts as not granted. Only an app targeting API 23 or higher, running on 23
     * or higher, uses the context's own runtime check. All other cases go through
     * PermissionChecker.checkSelfPermission.
     */
    public static boolean isPermissionGranted(String name, Context context) {
        boolean result = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.getApplicationContext().getApplicationInfo().targetSdkVersion >= 23) {
                    if (context.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                } else {
                    if (PermissionChecker.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                }
            } else {
                if (PermissionChecker.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        } catch (Exception e) {
            MTGuardLog.error(e);
            result = false;
        }
        return result;
    }
}
