/*
 * Wraps one private SharedPreferences file, opened in the constructor under the given path, behind
 * protected long and string reads and writes for subclasses. Reads fall back to -1 or null when a
 * key is absent. Writes are synchronized per instance and queued with apply.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * base storage with sharedPreferences, do not operate directly, use {@link EncStore}
 */
public class BaseFileStore {

    protected Context mContext = null;

    private String mPath = null;
    private SharedPreferences settings = null;

    protected BaseFileStore(Context context, String path) {

        if (context != null) {
            mContext = context;
        }

        if (path != null && !path.equals("")) {
            mPath = path;
        }

        settings = mContext.getSharedPreferences(path,Context.MODE_PRIVATE);

    }

    protected long readLong(String key) {
        if (settings!=null) {
            return settings.getLong(key, -1);
        }
        return -1;
    }

    protected String readString(String key) {
        if (settings != null) {
            return settings.getString(key, null);
        }
        return null;
    }

    protected synchronized void writeLong(String key, Long value) {
        if (settings!=null) {
            SharedPreferences.Editor e = settings.edit();
            e.putLong(key, value);
            // apply updates the in-memory map at once and saves to disk in the background, so a
            // later read sees the value before it reaches disk.
            e.apply();
        }
    }

    protected synchronized void writeString(String key, String value) {
        if (settings!=null) {
            SharedPreferences.Editor e = settings.edit();
            e.putString(key, value);
            e.apply();
        }
    }
}
