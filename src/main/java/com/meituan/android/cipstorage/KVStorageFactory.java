/*
 * The single place that picks the key-value backend: the shared MMKV channel manager, and a new
 * MMKV channel operator for each call.
 */
package com.meituan.android.cipstorage;

class KVStorageFactory {
    static IKVStorageManager createManager() {
        return MMKVChannelStorageManager.getInstance();
    }

    static IKVStorageOperator createOperator(MapId id, int processType) {
        return new MMKVChannelStorageOperator(id, processType);
    }
}
