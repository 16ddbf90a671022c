/*
 * Lifecycle and maintenance operations that apply to the key-value backend as a whole.
 */
package com.meituan.android.cipstorage;

interface IKVStorageManager {
    void initialize();

    void release();

    void clearAll();

    void trimMemory();

    void flush();
}
