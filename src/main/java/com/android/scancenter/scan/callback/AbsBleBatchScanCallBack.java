package com.android.scancenter.scan.callback;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.android.scancenter.scan.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量扫描时，建议使用此类.
 * 可根据需求，重写{@link #onBatchScanResult(List)}等回调.
 */

public abstract class AbsBleBatchScanCallBack implements BleScanCallback {

    private static final int MAX_LENGTH = 100;
    private final List<BleDevice> compatBle4Batch = new ArrayList<>();

    /**
     * 批量扫描时不使用该回调，请使用{@link #onBatchScanResult(List)}.
     */
    @Override
    public final void onReceivedResult(@NonNull BleDevice result) {
    }

    /**
     * 缓存设备，缓存满 MAX_LENGTH 个时通过 {@link #onBatchScanResult(List)} 批量回调.
     *
     * @param result the device in the scanning range.
     */
    @Override
    public final void onThreadReceivedResult(@NonNull BleDevice result) {
        // The size check runs before adding, so each batch holds exactly 100 devices and the 101st
        // starts the next one. The same list is passed and then cleared, so an override must copy
        // anything it keeps.
        if (compatBle4Batch.size() >= MAX_LENGTH) {
            onBatchScanResult(compatBle4Batch);
            compatBle4Batch.clear();
        }
        compatBle4Batch.add(result);
    }

    /**
     * Callback when scanning results on current thread. 在子线程中执行.
     * 如果你确定批量的设备量不会很多，导致执行时间过长触发anr时，也可以直接在子线程中与界面交互.
     *
     * @param result all the published devices on this thread.
     */
    @WorkerThread
    public abstract void onBatchScanResult(@NonNull List<BleDevice> result);

    /**
     * 该方法在非主线程执行.
     */
    @WorkerThread
    public final void flushBuffer() {
        if (compatBle4Batch != null && !compatBle4Batch.isEmpty()) {
            onBatchScanResult(compatBle4Batch);
            compatBle4Batch.clear();
        }
        // onFinish is posted to the main thread after the remainder is flushed, and it always
        // receives an empty list.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFinish(new ArrayList<BleDevice>());
            }
        });
    }
}
