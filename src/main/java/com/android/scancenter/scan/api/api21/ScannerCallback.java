/*
 * Platform scan callback, one instance per scan type, that turns each scan event into a Message
 * sent to the given handler. arg1 always carries callbackId so the receiver can tell which scan
 * type the event belongs to, and what marks the kind: 0 for a single device wrapped as BleDevice,
 * 1 for a failure with the platform error code in arg2, and 16 for a raw batch list.
 */
package com.android.scancenter.scan.api.api21;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScannerCallback extends ScanCallback {
    private final int callbackId;
    private final Handler handler;
    /**
     * Only the previous forwarded batch is kept, and it is compared just by size and first-entry
     * timestamp.
     */
    private List<ScanResult> lastResults;

    /**
     * @param callbackId 所属的扫描类型。
     * @param handler    当扫到设备后， 利用handler把消息切回扫描线程。
     */
    public ScannerCallback(int callbackId, Handler handler) {
        this.callbackId = callbackId;
        this.handler = handler;
    }

    @Override
    public void onScanFailed(int errorCode) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg2 = errorCode;
        message.arg1 = callbackId;
        handler.sendMessage(message);
    }

    @Override
    public void onScanResult(int callbackType, @Nullable ScanResult result) {
        if (result != null) {
            Message message = handler.obtainMessage();
            message.what = 0;
            // A result without a scan record yields a BleDevice with a null record rather than an
            // empty array.
            byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            message.obj = new BleDevice(result.getDevice(), result.getRssi(), scanRecord, result.getTimestampNanos());
            message.arg1 = callbackId;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Null or empty batches are dropped. A batch counts as a repeat when it has the same size
        // and the same first timestamp as the previous one, e.g. two lists of 5 results both
        // starting at timestamp T; later entries are not compared.
        if (results != null && !results.isEmpty()) {
            // 与上一批结果相同时忽略
            if (lastResults != null && lastResults.size() == results.size()
                    && lastResults.get(0).getTimestampNanos() == results.get(0).getTimestampNanos()) {
                return;
            }
            lastResults = results;
            Message message = handler.obtainMessage();
            message.what = 16;
            // Unlike onScanResult, the ScanResult list is sent as is;
            // BatchDeviceDispatchCallback.onBatchReceived accepts such lists and converts them to
            // BleDevice.
            message.obj = results;
            message.arg1 = callbackId;
            handler.sendMessage(message);
        }
    }
}
