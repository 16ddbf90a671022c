package com.meituan.android.cipstorage;

/**
 * 异步读写结果回调
 */
public interface ICIPStorageHandleListener<T> {
    void onGetResult(boolean found, String group, String name, String key, T value);

    void onSetResult(boolean result, String group, String name, String key);
}
