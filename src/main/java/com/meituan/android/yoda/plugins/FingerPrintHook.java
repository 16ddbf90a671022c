package com.meituan.android.yoda.plugins;

/**
 * The app's device fingerprint, sent with every verification request.
 */
public abstract class FingerPrintHook {
    public abstract String getFingerprint();
}
