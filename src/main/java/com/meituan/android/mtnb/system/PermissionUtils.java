package com.meituan.android.mtnb.system;

import android.content.pm.PackageManager;

class PermissionUtils {

    private PermissionUtils() {
    }

    /** True when at least one result came back and every one is a grant. */
    static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
