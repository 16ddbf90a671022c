package com.meituan.android.edfu.cardscanner;

import android.content.Context;

/**
 * The scanner's application context, kept when a scan starts (CardScannerManager.startScan).
 */
public final class ScannerContext {
    public static Context context;

    private ScannerContext() {
    }
}
