/*
 * Keeps the cache index in two places: a SQLite table of CacheInfo rows reached through
 * SWDBHelper, and an in-memory ordered list of keys mirrored to the scope-usage file. The
 * singleton loads that key list from disk once, in its constructor. touchKey moves a key to the
 * end, and removeKey drops one and writes the list back through persistKeys, which snapshots the
 * keys and writes the file on a background task. Rows are found, inserted or updated by their
 * (scope, key) pair, and off-bundle descriptions are stored per scope as JSON files. One lock
 * object guards the key list; the database calls take no lock here.
 */
package com.dianping.titans.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CacheManager {

  private static final String TABLE_NAME = "cache";
  private static final String COLUMN_KEY = "key";
  private static final String COLUMN_SCOPE = "scope";
  private static final String COLUMN_GROUP = "grp";
  private static final String COLUMN_HIT_COUNT = "hc";
  private static final String COLUMN_STAMP = "stamp";
  private static final String COLUMN_HASH = "hash";
  private static final String COLUMN_HEADER = "header";

  private static final String LOG_TAG = "knb_cm";
  private static final String NEWLINE = "\n";

  /**
   * There is no unique constraint on (scope, key); saveCacheInfo looks the pair up first to choose
   * between insert and update.
   */
  static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
      " id  integer PRIMARY KEY autoincrement , " +
      COLUMN_KEY + " text not null , " +
      COLUMN_SCOPE + " text not null , " +
      COLUMN_GROUP + " text , " +
      COLUMN_HIT_COUNT + " integer not null default 0 , " +
      COLUMN_STAMP + " int8 not null default 0 , " +
      COLUMN_HASH + " text , " +
      COLUMN_HEADER + " text " +
      "); ";

  /**
   * Adds the grp column to a table that was created without it.
   */
  static final String ALTER_ADD_GROUP_SQL =
      "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_GROUP + " text";

  /**
   * Columns read back by findCacheInfo; grp is not among them, so a CacheInfo loaded from the
   * database always has an empty group.
   */
  private static String[] getColumnNames() {
    return new String[]{
        COLUMN_KEY,
        COLUMN_SCOPE,
        COLUMN_HIT_COUNT,
        COLUMN_STAMP,
        COLUMN_HASH,
        COLUMN_HEADER
    };
  }

  /**
   * Used as an ordered set: values are always null. touchKey's remove-then-put moves a key to the
   * end, so the first key is the one touched least recently.
   */
  private final LinkedHashMap<String, String> cachedKeys;
  private final Object lock = new Object();

  private static volatile CacheManager instance;

  /**
   * Double-checked locking; the volatile field makes the fully built instance visible to other
   * threads.
   */
  static CacheManager getInstance() {
    if (instance == null) {
      synchronized (CacheManager.class) {
        if (instance == null) {
          instance = new CacheManager();
        }
      }
    }
    return instance;
  }

  /**
   * Reads one key per line. A missing or empty file leaves the list empty, and any failure,
   * including getBaseDir throwing, is swallowed and logged only in debug builds. Example: "a\nb\n"
   * yields keys a then b, because split drops trailing empty strings.
   */
  private CacheManager() {
    cachedKeys = new LinkedHashMap<String, String>();
    try {
      File usage = FileUtil.getScopeUsageFile();
      if (usage.exists()) {
        String value = FileUtil.readString(usage);
        if (!TextUtils.isEmpty(value)) {
          String[] keys = value.split(NEWLINE);
          int length = keys.length;
          for (int i = 0; i < length; ++i) {
            cachedKeys.put(keys[i], null);
          }
        }
      }
    } catch (Throwable e) {
      if (KNBWebManager.isDebug()) {
        Log.e(LOG_TAG, null, e);
      }
    }
  }

  /**
   * Returns null when the cursor is null or no row matches, and uses only the first matching row.
   * Key and scope come from the arguments rather than the row, and headers are stored as JSON text
   * that is parsed back into a map.
   */
  CacheInfo findCacheInfo(String scope, String key) {
    CacheInfo info = null;
    final SQLiteDatabase database = SWDBHelper.getInstance().getReadableDatabase();

    final Cursor cursor = database.query(
        TABLE_NAME,
        getColumnNames(),
        COLUMN_SCOPE + "=? AND " + COLUMN_KEY + "=?",
        new String[]{scope, key},
        null,
        null,
        null
    );

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        info = new CacheInfo();
        info.key = key;
        info.scope = scope;
        info.hitCount = cursor.getInt(cursor.getColumnIndex(COLUMN_HIT_COUNT));
        info.stamp = cursor.getLong(cursor.getColumnIndex(COLUMN_STAMP));
        info.hash = cursor.getString(cursor.getColumnIndex(COLUMN_HASH));
        String headers = cursor.getString(cursor.getColumnIndex(COLUMN_HEADER));
        if (!TextUtils.isEmpty(headers)) {
          info.headers.putAll(Util.fromJson(headers, Map.class));
        }
      }
      cursor.close();
    }
    return info;
  }

  /**
   * Changes only the in-memory order; the file sees it at the next persistKeys call.
   */
  void touchKey(String key) {
    synchronized (lock) {
      cachedKeys.remove(key);
      cachedKeys.put(key, null);
    }
  }

  /**
   * Overwrites the scope's info file with the bundle as JSON; failures are swallowed.
   */
  void saveOffBundle(String scope, NetResult.OffBundle ob) {
    try {
      FileUtil.writeString(FileUtil.getInfoFile(scope), ob.toString());
    } catch (Throwable e) {
      if (KNBWebManager.isDebug()) {
        Log.e(LOG_TAG, null, e);
      }
    }
  }

  /**
   * Writes all seven columns, including hitCount, so the caller's count replaces the stored one.
   * Returns true when insert yields a row id, or when update changes at least one row.
   */
  boolean saveCacheInfo(CacheInfo info) {

    // prepares
    final ContentValues contentValues = new ContentValues();
    contentValues.put(COLUMN_KEY, info.key);
    contentValues.put(COLUMN_SCOPE, info.scope);
    contentValues.put(COLUMN_GROUP, info.group);
    contentValues.put(COLUMN_HIT_COUNT, info.hitCount);
    contentValues.put(COLUMN_STAMP, info.stamp);
    contentValues.put(COLUMN_HASH, info.hash);
    contentValues.put(COLUMN_HEADER, Util.toJson(info.headers));

    // update info
    boolean result = false;
    final SQLiteDatabase cacheDatabase = SWDBHelper.getInstance().getWritableDatabase();
    final CacheInfo existInfo = findCacheInfo(info.scope, info.key);
    if (existInfo == null) {
      result = (-1 != cacheDatabase.insert(TABLE_NAME, null, contentValues));
    } else if (cacheDatabase.update(TABLE_NAME, contentValues, COLUMN_SCOPE + "=? AND " + COLUMN_KEY + "=?", new String[]{info.scope, info.key}) > 0) {
      result = true;
    }
    return result;
  }

  /**
   * The leading true makes the query DISTINCT, so each scope appears once.
   */
  List<String> getScopes() {
    final List<String> scopes = new ArrayList<>();
    final Cursor cursor = SWDBHelper.getInstance().getReadableDatabase().query(
        true, TABLE_NAME, new String[]{COLUMN_SCOPE}, null, null, null, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        scopes.add(cursor.getString(0));
      }
      cursor.close();
    }
    return scopes;
  }

  /**
   * Removes database rows only; files on disk and the key list are left as they are.
   */
  void deleteScope(String scope) {
    final SQLiteDatabase database = SWDBHelper.getInstance().getWritableDatabase();
    database.delete(TABLE_NAME, COLUMN_SCOPE + "=?", new String[]{scope});
  }

  /**
   * Returns a copy so callers can iterate without holding the lock.
   */
  Set<String> getCachedKeys() {
    synchronized (lock) {
      return new LinkedHashSet<String>(cachedKeys.keySet());
    }
  }

  void removeKey(String key) {
    synchronized (lock) {
      cachedKeys.remove(key);
      // persistKeys takes the same lock again through getCachedKeys; Java monitors are reentrant,
      // so this does not block.
      persistKeys();
    }
  }

  void deleteEntry(String scope, String key) {
    final SQLiteDatabase database = SWDBHelper.getInstance().getWritableDatabase();
    database.delete(TABLE_NAME, COLUMN_SCOPE + "=? AND " + COLUMN_KEY + "=?", new String[]{scope, key});
  }

  /**
   * Returns null when the file is absent, unreadable or not parseable.
   */
  NetResult.OffBundle loadOffBundle(String scope) {
    try {
      File infoFile = FileUtil.getInfoFile(scope);
      if (infoFile.exists()) {
        return Util.fromJson(FileUtil.readString(infoFile), NetResult.OffBundle.class);
      }
    } catch (Throwable e) {
      if (KNBWebManager.isDebug()) {
        Log.i(LOG_TAG, null, e);
      }
    }
    return null;
  }

  /**
   * The text is built from a snapshot taken now, so key changes made afterwards do not alter this
   * write. The file write runs later on the runtime's background executor, and errors there are
   * only logged.
   */
  void persistKeys() {
    try {
      Set<String> keys = getCachedKeys();
      final StringBuilder builder = new StringBuilder();
      for (String key : keys) {
        builder.append(key).append(NEWLINE);
      }
      KNBRuntime.getRuntime().executeInBackground(new Runnable() {
        @Override
        public void run() {
          try {
            FileUtil.writeString(FileUtil.getScopeUsageFile(), builder.toString());
          } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
              Log.e(LOG_TAG, null, e);
            }
          }
        }
      });
    } catch (Throwable e) {
      if (KNBWebManager.isDebug()) {
        Log.e(LOG_TAG, null, e);
      }
    }
  }
}
