/*
 * Fails a batch request whose report delay is not positive and hands every other request on to the
 * next check in the chain.
 */
package com.android.scancenter.scan.chain;

import com.android.scancenter.scan.exception.BleIllegalTypeError;
import com.android.scancenter.scan.setting.ScanSetting;

/**
 * A batch scan (type 3) needs a report delay above 0.
 */
public class BatchScanSettingInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) {
        ScanSetting setting = chain.getSetting();
        // A batch request left at the builder's default delay of 0 fails here, while any other
        // type passes whatever its delay.
        if (setting.getScanType() == ScanSetting.TYPE_BATCH && setting.getBatchSetting().getReportDelay() <= 0) {
            chain.fail(new BleIllegalTypeError("batch scan needs a report delay above 0"));
            return;
        }
        chain.proceed();
    }
}
