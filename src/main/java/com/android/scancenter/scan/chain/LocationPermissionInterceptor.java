/*
 * Passes a request on when the app holds fine or coarse location permission, and fails it only
 * when both are missing.
 */
package com.android.scancenter.scan.chain;

import android.Manifest;

import com.android.scancenter.scan.exception.BlePreCheckError;
import com.android.scancenter.scan.util.ContextUtils;

/**
 * Scan results carry location, so a scan needs a location permission.
 */
public class LocationPermissionInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) {
        // Holding coarse alone is enough to pass; the request fails only when neither is granted.
        if (!ContextUtils.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, chain.getContext())
                && !ContextUtils.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, chain.getContext())) {
            chain.fail(new BlePreCheckError("permission denied: " + Manifest.permission.ACCESS_FINE_LOCATION));
            return;
        }
        chain.proceed();
    }
}
