package com.android.scancenter.scan.chain;

import android.os.SystemClock;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.api.ScannerApi;
import com.android.scancenter.scan.exception.BlePreCheckError;

import java.util.List;

/**
 * The last check: Android blocks an app that starts more than 5 scans in 30 s, so when the last
 * MAX_TIMESTAMPS stops all fall within that window the request fails; otherwise the scan starts.
 */
public class BleScanIntervalCheckInterceptor implements ScanPreInterceptor {
    static final long WINDOW_MILLIS = 30_000L;
    private final ScannerApi api;

    public BleScanIntervalCheckInterceptor(ScannerApi api) {
        this.api = api;
    }

    @Override
    public void intercept(ScanPreCheckChain chain) {
        List<Long> timestamps = api.getTimestamps();
        if (timestamps.size() >= BaseApiScanner.MAX_TIMESTAMPS
                && SystemClock.elapsedRealtime() - timestamps.get(0) < WINDOW_MILLIS) {
            chain.fail(new BlePreCheckError("too many scans in 30 s"));
            return;
        }
        api.startScan(chain.getSetting(), chain.getCallback());
        chain.proceed();
    }
}
