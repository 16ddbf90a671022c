/*
 * Thin key-value layer over a CIPStorageCenter instance named "sec_dfp_settings", which subclasses
 * use for persistence. With a null context nothing is opened, so reads return their defaults (-1
 * for longs, null for strings) and writes and clears do nothing. Null keys behave the same way.
 * Writes and clear are synchronized on the instance; reads are not.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

@SuppressWarnings("unused")
public class BaseFileStore {
    protected Context mContext = null;
    private String mPath = null;

    private CIPStorageCenter settings = null;

    protected BaseFileStore(Context context, String path) {
        if (context != null) {
            // The path is kept only when it is non-empty; otherwise mPath stays null.
            if (path != null && !"".equals(path)) {
                this.mPath = path;
            }
            this.mContext = context;
            settings = CIPStorageCenter.instance(context, "sec_dfp_settings", 2);
        }
    }

    protected synchronized void clear(String key) {
        if (settings != null && key != null) {
            settings.remove(key);
        }
    }

    protected long readLong(String key) {
        if (settings != null && key != null) {
            return settings.getLong(key, -1L);
        } else {
            return -1L;
        }
    }

    protected String readString(String key) {
        if (settings != null && key != null) {
            return settings.getString(key, (String) null);
        } else {
            return null;
        }
    }

    protected synchronized void writeLong(String key, Long value) {
        if (settings != null && key != null) {
            settings.setLong(key, value.longValue());
        }
    }

    protected synchronized void writeString(String key, String value) {
        // Null values are skipped, so removing an entry needs clear.
        if (settings != null && key != null && value != null) {
            settings.setString(key, value);
        }
    }
}
