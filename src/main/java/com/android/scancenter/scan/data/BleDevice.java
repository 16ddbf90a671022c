/*
 * Holds one scan result (the device, its signal strength, the raw advertising record and the
 * nanoTime it was seen) with equality and hash based only on the device's address.
 */
package com.android.scancenter.scan.data;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;

/**
 * One advertiser seen by a scan. Two results of the same device (same address) are equal, so the
 * repeat filter drops the second one.
 */
public class BleDevice {
    @Nullable
    private final BluetoothDevice device;
    private final int rssi;
    @Nullable
    private final byte[] scanRecord;
    private final long timestampNanos;

    public BleDevice(@Nullable BluetoothDevice device, int rssi, @Nullable byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    @Nullable
    public BluetoothDevice getDevice() {
        return device;
    }

    @Nullable
    public String getAddress() {
        // A result with no device has no address.
        return device == null ? null : device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    @Nullable
    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BleDevice)) return false;
        String address = getAddress();
        // A result with a null address equals only itself through the identity check above, so two
        // such results are never treated as repeats.
        return address != null && address.equals(((BleDevice) o).getAddress());
    }

    @Override
    public int hashCode() {
        String address = getAddress();
        // Returning 0 for a null address keeps hashCode consistent with equals.
        return address == null ? 0 : address.hashCode();
    }
}
