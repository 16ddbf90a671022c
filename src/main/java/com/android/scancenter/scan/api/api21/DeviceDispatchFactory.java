/*
 * Chooses the dispatch object that sits between a scanner and a caller's BleScanCallback, based on
 * the setting's scan type. Every type other than 3 gets a RemoveRepeatDeviceCallback. Type 3
 * (batch) requires the caller's callback, or the one returned by getCallback of an
 * AbsStatisticsCallBack wrapper, to be an AbsBleBatchScanCallBack. A null result means the request
 * was rejected, and the caller has already been told through onStart(false) and onFailed.
 */
package com.android.scancenter.scan.api.api21;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.callback.AbsBleBatchScanCallBack;
import com.android.scancenter.scan.callback.BatchDeviceDispatchCallback;
import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.callback.DeviceDispatchCallBack;
import com.android.scancenter.scan.callback.RemoveRepeatDeviceCallback;
import com.android.scancenter.scan.exception.BleIllegalTypeError;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.statistics.AbsStatisticsCallBack;

public class DeviceDispatchFactory {
    @Nullable
    public static DeviceDispatchCallBack createCallback(ScanSetting setting,
                                                        BleScanCallback callback,
                                                        @NonNull BaseApiScanner.ScanMainHandler mainHandler,
                                                        BaseApiScanner.ScanHandler scanHandler
    ) {
        // 3 为批量扫描类型
        if (setting.getScanType() != 3) {
            // Non-batch types get duplicate filtering whose cache size and on/off switch come from
            // the callback settings; only mainHandler is passed, which it uses to post main-thread
            // deliveries.
            return new RemoveRepeatDeviceCallback(callback, mainHandler, setting.getCallbackSetting());
        } else {
            // 批量扫描 callback
            if (callback instanceof AbsStatisticsCallBack)
                return createBatchCallback(setting, ((AbsStatisticsCallBack) callback).getCallback(), mainHandler, scanHandler);
            else
                return createBatchCallback(setting, callback, mainHandler, scanHandler);
        }
    }

    /**
     * Receives the callback already unwrapped by createCallback when a statistics wrapper was
     * used, so only the inner callback's type decides acceptance.
     */
    @Nullable
    private static DeviceDispatchCallBack createBatchCallback(ScanSetting setting,
                                                              BleScanCallback callback,
                                                              @NonNull BaseApiScanner.ScanMainHandler mainHandler,
                                                              BaseApiScanner.ScanHandler scanHandler) {
        if (callback instanceof AbsBleBatchScanCallBack) {
            return new BatchDeviceDispatchCallback((AbsBleBatchScanCallBack) callback, mainHandler,
                    setting.getCallbackSetting(), scanHandler);
        } else {
            // The rejection is reported synchronously on the calling thread, onStart(false) before
            // onFailed; addCallback then sees null and registers nothing for this setting.
            callback.onStart(false);
            callback.onFailed(new BleIllegalTypeError(" batch scan callback ,please use AbsBleBatchScanCallBack "));
            return null;
        }
    }
}
