package com.android.scancenter.scan.callback;

import android.bluetooth.le.ScanResult;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * Hands one registered setting's results from the scan thread to its BleScanCallback.
 */
public interface DeviceDispatchCallBack {
    void onDeviceReceived(BleDevice device);

    void onBatchReceived(List<ScanResult> results);

    void onError(Exception error);

    void onFinish();
}
