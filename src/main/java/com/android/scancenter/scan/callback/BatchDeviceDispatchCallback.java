/*
 * Delivers results of a batch-type scan to an AbsBleBatchScanCallBack. Devices that arrive one at
 * a time go into the callback's own buffer on the calling thread. Whole platform batches are
 * converted to BleDevice and handed over at once. Errors are posted to the main thread. Finishing
 * posts flushBuffer to the scan handler, which emits whatever is still buffered and then posts
 * onFinish with an empty list to the main looper.
 */
package com.android.scancenter.scan.callback;

import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.setting.ScanSetting;

import java.util.ArrayList;
import java.util.List;

@WorkerThread
public class BatchDeviceDispatchCallback implements DeviceDispatchCallBack {
    private final BaseApiScanner.ScanHandler workHandler;
    @Nullable
    private final AbsBleBatchScanCallBack callback;
    @NonNull
    private final BaseApiScanner.ScanMainHandler mainHandler;

    public BatchDeviceDispatchCallback(@Nullable AbsBleBatchScanCallBack callback,
                                       @NonNull BaseApiScanner.ScanMainHandler mainHandler,
                                       ScanSetting.ScanCallBackSetting setting,
                                       BaseApiScanner.ScanHandler scanHandler) {
        this.callback = callback;
        this.mainHandler = mainHandler;
        this.workHandler = scanHandler;
    }

    @Override
    public void onDeviceReceived(@NonNull final BleDevice device) {
        if (callback != null) {
            // The callback buffers devices and emits a list only when a new one arrives while 100
            // are held, so the first call comes on the 101st device, carrying the earlier 100.
            callback.onThreadReceivedResult(device);
        }
    }

    @Override
    public void onBatchReceived(@Nullable List<ScanResult> results) {
        // The check guards the ScanResult accessors, which exist from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (results != null) {
                // A new list per batch, bypassing the 100-device buffer; a non-null empty results
                // list still produces a call with an empty list.
                final List<BleDevice> devices = new ArrayList<>();
                for (ScanResult result : results) {
                    byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                    devices.add(new BleDevice(result.getDevice(), result.getRssi(), scanRecord, result.getTimestampNanos()));
                }
                if (callback != null) {
                    callback.onBatchScanResult(devices);
                }
            }
        }
    }

    @Override
    public void onError(final Exception error) {
        if (callback != null) {
            // Errors reach the caller on the main thread through onFailed.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onFailed(error);
                }
            });
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            // After the flush, onFinish is posted with an empty list, so a batch caller receives
            // devices only through onBatchScanResult.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.flushBuffer();
                }
            });
        }
    }
}
