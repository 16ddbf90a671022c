package com.android.scancenter.scan.chain;

import com.android.scancenter.scan.exception.BlePreCheckError;
import com.android.scancenter.scan.util.ContextUtils;

/**
 * From Android 7 on, scans report nothing while the location service is off.
 */
public class BleGPSEnableInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) {
        if (!ContextUtils.isLocationServiceEnabled(chain.getContext())) {
            chain.fail(new BlePreCheckError("location service is off"));
            return;
        }
        chain.proceed();
    }
}
