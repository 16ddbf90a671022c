/*
 * Adds change listeners to the synchronous key-value operator, along with asynchronous object get
 * and set that report through ICIPStorageHandleListener.
 */
package com.meituan.android.cipstorage;

/**
 * 单个CIPStorage的操作对象
 */
interface ICIPStorageOperator extends IKVStorageOperator {
    void addChangeListener(ICIPStorageChangeListener listener);

    /**
     * 异步读取
     */
    <T> void getAsync(String key, ICIPSerializer<T> serializer, ICIPStorageHandleListener<T> listener);

    <T> void setAsync(String key, T value, ICIPSerializer<T> serializer, ICIPStorageHandleListener<T> listener);

    void removeChangeListener(ICIPStorageChangeListener listener);
}
