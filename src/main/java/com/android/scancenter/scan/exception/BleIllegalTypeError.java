package com.android.scancenter.scan.exception;

/**
 * The scan request does not fit its scan type.
 */
public class BleIllegalTypeError extends BleScanException {
    public BleIllegalTypeError(String message) {
        super(message);
    }
}
