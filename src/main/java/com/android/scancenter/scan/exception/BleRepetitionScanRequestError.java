package com.android.scancenter.scan.exception;

/**
 * The same ScanSetting asked for a scan that it already runs.
 */
public class BleRepetitionScanRequestError extends BleScanException {
    public BleRepetitionScanRequestError() {
        super("this scan setting is already scanning");
    }
}
