/*
 * A no-argument callback, run for example on each plugin registration.
 */
package com.meituan.android.yoda.interfaces;

public interface IEventCallback {
    void onEvent();
}
