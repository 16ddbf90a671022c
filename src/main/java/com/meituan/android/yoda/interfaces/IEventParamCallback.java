/*
 * Like IEventCallback, but each event passes one value of type T.
 */
package com.meituan.android.yoda.interfaces;

public interface IEventParamCallback<T> {
    void onEvent(T parameter);
}
