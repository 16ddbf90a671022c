package com.android.scancenter.scan.callback;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

/**
 * What a scan hands back to its caller.
 */
public interface BleScanCallback {
    /**
     * Whether the scan was started for this request.
     */
    void onStart(boolean succeed);

    /**
     * A new device, on the main thread when the setting asks for it.
     */
    void onReceivedResult(@NonNull BleDevice device);

    /**
     * A new device, on the scan thread.
     */
    @WorkerThread
    void onThreadReceivedResult(@NonNull BleDevice device);

    void onFailed(Exception e);

    /**
     * The scan of this request ended; devices are the ones it kept.
     */
    void onFinish(List<BleDevice> devices);
}
