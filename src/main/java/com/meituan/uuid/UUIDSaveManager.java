/*
 * A single process-wide instance writes a uuid to the "mt_uuid" preferences and to a cache file,
 * then hands it to UUIDHelper under the app's package name. Reads come back from the preferences
 * copy alone.
 */
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the uuid in the app's preferences and in a file beside them.
 */
class UUIDSaveManager {
    static final String PREFS = "mt_uuid";
    static final String KEY_UUID = "uuid";
    static final String FILE = "mt_uuid";

    private static final UUIDSaveManager instance = new UUIDSaveManager();

    private UUIDSaveManager() {
    }

    static UUIDSaveManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two saves cannot interleave their compare-then-write steps. A null
     * context, or a uuid that UUIDHelper rejects, is dropped without a trace.
     */
    synchronized void save(Context context, String uuid) {
        if (context == null || !UUIDHelper.isValidUuid(uuid)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each copy is rewritten only when it differs, so saving the same uuid again causes no
        // write.
        if (!TextUtils.equals(uuid, prefs.getString(KEY_UUID, null))) {
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        if (!TextUtils.equals(uuid, UUIDHelper.readFile(UUIDHelper.cacheFile(context)))) {
            UUIDHelper.writeFile(UUIDHelper.cacheFile(context), uuid);
        }
        UUIDHelper.putPackageUuid(context.getPackageName(), uuid);
    }

    /**
     * The file copy is never consulted here. The result is null when nothing was saved.
     */
    String read(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_UUID, null);
    }
}
