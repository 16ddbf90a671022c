package com.android.scancenter.scan.exception;

/**
 * The system scan failed; errorCode is the ScanCallback.SCAN_FAILED_* code.
 */
public class BleScanCallBackException extends BleScanException {
    private final int errorCode;

    public BleScanCallBackException(int errorCode) {
        super("ble scan failed, error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
