/*
 * Reports that a scan could not start because of the adapter, keeping the adapter's enabled flag
 * and its on-state both in the message and in fields.
 */
package com.android.scancenter.scan.exception;

import android.support.annotation.Nullable;

/**
 * The adapter could not start a scan: it is off, or missing.
 */
public class BleDisableScanError extends BleScanException {
    private final boolean enabled;
    /**
     * Nullable, so a caller may leave the on-state unknown; the message then shows null.
     */
    @Nullable
    private final Boolean bluetoothOn;

    public BleDisableScanError(boolean enabled, @Nullable Boolean bluetoothOn) {
        super("ble scan not started, adapter enabled: " + enabled + ", state on: " + bluetoothOn);
        this.enabled = enabled;
        this.bluetoothOn = bluetoothOn;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public Boolean isBluetoothOn() {
        return bluetoothOn;
    }
}
