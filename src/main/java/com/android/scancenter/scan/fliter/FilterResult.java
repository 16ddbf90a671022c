package com.android.scancenter.scan.fliter;

/**
 * A device that passed a setting's filter; stopScan asks to end that setting's scan after it.
 */
public class FilterResult<T> {
    private final T device;
    private final boolean stopScan;

    public FilterResult(T device, boolean stopScan) {
        this.device = device;
        this.stopScan = stopScan;
    }

    public T getDevice() {
        return device;
    }

    public boolean shouldStopScan() {
        return stopScan;
    }
}
