package com.meituan.android.cipstorage;

/**
 * Upkeep of the channel storages. SharedPreferences write their files at each commit and keep
 * their own memory, so there is nothing to flush, trim or release here.
 */
final class MMKVChannelStorageManager implements IKVStorageManager {
    private static final MMKVChannelStorageManager instance = new MMKVChannelStorageManager();

    private MMKVChannelStorageManager() {
    }

    static MMKVChannelStorageManager getInstance() {
        return instance;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
    }

    @Override
    public void clearAll() {
    }

    @Override
    public void trimMemory() {
    }

    @Override
    public void flush() {
    }
}
