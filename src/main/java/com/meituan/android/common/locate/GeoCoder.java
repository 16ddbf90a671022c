package com.meituan.android.common.locate;

/**
 * Turns a fix into an address; the app binds one for injection.
 */
public interface GeoCoder {
}
