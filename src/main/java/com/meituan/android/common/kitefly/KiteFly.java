package com.meituan.android.common.kitefly;

/**
 * The log uploader's entry. Of it the build holds the debug switch: when on, the uploader's
 * caught failures are printed.
 */
public class KiteFly {

    public static volatile boolean isDebug = false;
}
