/*
 * Wraps another BleScanCallback and forwards each event to it unchanged: result, thread result,
 * failure, finish and start. Subclasses can override a single event to record statistics and call
 * super so the wrapped callback still gets it. The tag is only stored here for subclasses to use.
 */
package com.android.scancenter.scan.statistics;

import android.support.annotation.NonNull;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

abstract public class AbsStatisticsCallBack implements BleScanCallback{
    /**
     * Receives every forwarded event; it is fixed at construction and never replaced.
     */
    @NonNull
    protected final BleScanCallback callback;

    @NonNull
    protected final String tag;

    public AbsStatisticsCallBack(@NonNull BleScanCallback callback,@NonNull String tag) {
        this.callback = callback;
        this.tag = tag;
    }


    @Override
    public void onReceivedResult(@NonNull BleDevice device) {
        callback.onReceivedResult(device);
    }

    @Override
    public void onFailed(Exception e) {
        callback.onFailed(e);
    }

    @Override
    public void onFinish(List<BleDevice> devices) {
        callback.onFinish(devices);
    }

    @Override
    public void onStart(boolean succeed) {
        callback.onStart(succeed);
    }

    @Override
    public void onThreadReceivedResult(@NonNull BleDevice device) {
        callback.onThreadReceivedResult(device);
    }

    /**
     * Returns the wrapped callback itself, not this wrapper.
     */
    @NonNull
    public BleScanCallback getCallback() {
        return callback;
    }
}
