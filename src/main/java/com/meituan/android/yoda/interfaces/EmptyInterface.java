package com.meituan.android.yoda.interfaces;

/**
 * Marker for objects the SDK wraps itself, so that a second install does not wrap them again.
 */
public interface EmptyInterface {
}
