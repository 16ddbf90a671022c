package com.android.scancenter.scan.exception;

/**
 * Base of the errors a scan request hands to BleScanCallback.onFailed.
 */
public class BleScanException extends Exception {
    public BleScanException(String message) {
        super(message);
    }
}
