/*
 * Callback contract for storage changes, reported for a whole storage or for one key.
 */
package com.meituan.android.cipstorage;

/**
 * Storage变更监听
 */
public interface ICIPStorageChangeListener {
    /**
     * Storage变更回调
     */
    void onStorageChanged(String businessId, CIPStorageConfig storageConfig);

    /**
     * Key-level form of onStorageChanged, which also carries the changed key.
     */
    void onStorageKeyChanged(String businessId, CIPStorageConfig storageConfig, String key);
}
