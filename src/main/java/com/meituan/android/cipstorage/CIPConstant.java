/*
 * Shared constants: one process-wide read-write lock, the log tag, and names of the storage
 * directories.
 */
package com.meituan.android.cipstorage;

import java.util.concurrent.locks.ReentrantReadWriteLock;

class CIPConstant {
    static final ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();
    static final String TAG = "CIPStorageCenter";
    static final String CIPS_DIR = "cips";
    static final String USER_DIR = "user";
    static final String COMMON_DIR = "common";
}
