/*
 * Checks that the app holds the Bluetooth scan permission for the running Android version, failing
 * the request with that permission's name or handing on to the next check.
 */
package com.android.scancenter.scan.chain;

import android.Manifest;
import android.os.Build;

import com.android.scancenter.scan.exception.BlePreCheckError;
import com.android.scancenter.scan.util.ContextUtils;

/**
 * A scan needs BLUETOOTH_SCAN from API 31 on, BLUETOOTH_ADMIN before.
 */
public class BluePermissionInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) {
        // API 31 and above checks BLUETOOTH_SCAN; API 30 and below checks BLUETOOTH_ADMIN.
        String permission = Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_SCAN
                : Manifest.permission.BLUETOOTH_ADMIN;
        if (!ContextUtils.checkPermission(permission, chain.getContext())) {
            chain.fail(new BlePreCheckError("permission denied: " + permission));
            return;
        }
        chain.proceed();
    }
}
