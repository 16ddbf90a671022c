/*
 * Fails the request when the default Bluetooth adapter is not enabled, otherwise hands on to the
 * next check.
 */
package com.android.scancenter.scan.chain;

import android.bluetooth.BluetoothAdapter;

import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.util.BleAdapterWrapper;

/**
 * The device needs a Bluetooth adapter that is switched on.
 */
public class BlueToolsAdapterInterceptor implements ScanPreInterceptor {
    @Override
    public void intercept(ScanPreCheckChain chain) {
        // The adapter is wrapped again on each check, so its current state is read.
        BleAdapterWrapper adapter = new BleAdapterWrapper(BluetoothAdapter.getDefaultAdapter());
        if (!adapter.isEnabled()) {
            // The first flag is false because isEnabled just failed; the second records the
            // wrapper's own on-state reading.
            chain.fail(new BleDisableScanError(false, adapter.isBluetoothOn()));
            return;
        }
        chain.proceed();
    }
}
