/*
 * Dispatches devices from non-batch scans to a BleScanCallback, optionally dropping ones still
 * present in a cache of recently seen devices. Each accepted device first goes to
 * onThreadReceivedResult on the calling thread. When the callback settings ask for it, the device
 * also goes to onReceivedResult, posted to the main thread. Errors are posted to the main thread.
 * On finish, the cache's list is handed straight to onFinish.
 */
package com.android.scancenter.scan.callback;

import android.bluetooth.le.ScanResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.scancenter.scan.api.BaseApiScanner;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.setting.ScanSetting;
import com.android.scancenter.scan.util.LruLinkedList;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * new device received callback with remove repeat device.
 */

public class RemoveRepeatDeviceCallback implements DeviceDispatchCallBack {
    public static final int DEFAULT_CACHE_SIZE = 50;
    private static final int MAX_CACHE_SIZE = 200;
    private final ScanSetting.ScanCallBackSetting setting;
    private final LruLinkedList<BleDevice> recentDevices;
    @Nullable
    private final BleScanCallback callback;
    @NonNull
    private final BaseApiScanner.ScanMainHandler mainHandler;

    /**
     * @param callback   bridging original data to the callback function.
     * @param setting    recently search of the setting,has cache max length and repeat filter switch.
     * @param mainHandler main looper handler.
     */
    public RemoveRepeatDeviceCallback(@Nullable BleScanCallback callback,
                                      @NonNull BaseApiScanner.ScanMainHandler mainHandler,
                                      ScanSetting.ScanCallBackSetting setting) {
        this.callback = callback;
        this.mainHandler = mainHandler;
        this.setting = setting;
        int maxSize = setting.getCacheSize();
        // Cache size: a setting of zero or less uses 50, and larger values are capped at 200; e.g.
        // 0 gives 50, 120 gives 120, 500 gives 200.
        int lruSize = maxSize <= 0 ? DEFAULT_CACHE_SIZE : Math.min(MAX_CACHE_SIZE, maxSize);
        recentDevices = new LruLinkedList<BleDevice>(lruSize);
    }

    /**
     * Default push New device.
     *
     * @param device new device.
     */
    @Override
    public void onDeviceReceived(final BleDevice device) {
        if (device == null) return;
        // With filtering on, a device that recentDevices.contains reports as present is dropped
        // before reaching any callback.
        if (setting.isRemoveRepeat()) {
            AtomicBoolean atomicBoolean = new AtomicBoolean(false);
            atomicBoolean.getAndSet(recentDevices.contains(device));
            if (atomicBoolean.get()) return;
        }
        // Devices are cached even when filtering is off, so onFinish still receives the recent
        // devices.
        recentDevices.add(device);
        if (callback != null) {
            // The calling-thread delivery always happens; the main-thread delivery is an extra
            // call, not a replacement.
            callback.onThreadReceivedResult(device);
            if (setting.isCallbackOnMainThread()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onReceivedResult(device);
                    }
                });
            }
        }
    }

    /**
     * Batch lists are ignored, because the factory uses this class only for non-batch scan types,
     * whose report delay is 0.
     */
    @Override
    public void onBatchReceived(List<ScanResult> results) {
        // 不处理批量结果
    }

    @Override
    public void onError(final Exception error) {
        if (callback != null) {
            // Errors are delivered on the main thread, unlike onFinish below, which runs on the
            // caller's thread.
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
            // The list passed is what the recent-device cache holds at this moment.
            callback.onFinish(recentDevices.getList());
        }
    }
}
