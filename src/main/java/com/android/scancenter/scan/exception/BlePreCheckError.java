package com.android.scancenter.scan.exception;

/**
 * A check before the scan failed: a missing permission, location service off, or too many starts.
 */
public class BlePreCheckError extends BleScanException {
    public BlePreCheckError(String message) {
        super(message);
    }
}
