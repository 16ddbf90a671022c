/*
 * Contract between Scanner and a platform scanner: start with a callback for each request, stop by
 * setting or by tag, and expose the recorded timestamps.
 */
package com.android.scancenter.scan.api;

import android.support.annotation.MainThread;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.setting.ScanSetting;

import java.util.List;

public interface ScannerApi {

    boolean startScan(ScanSetting setting, BleScanCallback callBack);

    @MainThread
    void stopScan(ScanSetting setting);

    void stopScanByTag(String tag);

    List<Long> getTimestamps();
}
