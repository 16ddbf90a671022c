/*
 * Serializes access to the geohash timestamp table through one shared instance whose public
 * methods, except closeDatabase, are synchronized. Each operation reopens the database if the
 * handle is null or closed, and trimming, saving and loading close it again when done, so the
 * handle is normally closed between calls. A failed open in the constructor leaves the handle null
 * and the next operation retries.
 */
package com.meituan.mars.android.libmain.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meituan.mars.android.libmain.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

class OfflineDbManager {
    private SQLiteDatabase database;
    private OfflineDbHelper dbHelper;
    private static OfflineDbManager instance;
    private static final String LOG_TAG = "OfflineDbManager ";
    private static final int MAX_ENTRIES = 100;

    private OfflineDbManager(Context context) {
        dbHelper = new OfflineDbHelper(context);
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Throwable tr) {
            LogUtils.d(LOG_TAG + "getWritableDatabase exception: " + tr.getMessage());
        }
    }

    public static synchronized OfflineDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineDbManager(context);
        }
        return instance;
    }

    /**
     * Returns a cursor over every row, or null if opening or querying fails; the caller must close
     * it.
     */
    private synchronized Cursor queryAllRows() {
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery("SELECT * FROM " + OfflineDbHelper.TABLE_NAME, null);
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        return cursor;
    }

    /**
     * Deletes all but the 100 rows with the highest _id. Example: 130 rows with ids 1 to 130
     * removes ids up to 30, leaving 100.
     */
    public synchronized void trimOldEntries() {
        Cursor cursor = queryAllRows();
        if (cursor == null) {
            return;
        }
        try {
            int total = cursor.getCount();
            if (total > MAX_ENTRIES) {
                LogUtils.d(LOG_TAG + "deleteInfo");
                // The cutoff comes from the last row's id, not the row count: only ids above
                // lastId minus 100 survive, so gaps among the newest ids leave fewer than 100
                // rows.
                cursor.moveToLast();
                long lastId = cursor.getLong(cursor.getColumnIndex("_id"));
                database.delete(OfflineDbHelper.TABLE_NAME, "_id <= ?", new String[] {
                        String.valueOf(lastId - MAX_ENTRIES)
                });
            }
        } catch (Exception e1) {
            LogUtils.d(LOG_TAG + "delete Geohash error: " + e1.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    /**
     * Upsert keyed by geohash: an existing row is updated and keeps its _id, otherwise a new row
     * takes the next _id. Because trimOldEntries goes by _id, a recently refreshed geohash with an
     * old _id can still be trimmed.
     */
    public synchronized void saveTimestamp(String geohash, long timestamp) {
        Cursor cursor = null;  //查找是否插入过
        try {
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.query(OfflineDbHelper.TABLE_NAME, new String[] {
                            OfflineDbHelper.COLUMN_GEOHASH
                    },
                    OfflineDbHelper.COLUMN_GEOHASH + " = ?",
                    new String[] {
                            geohash
                    }, null, null, null);
            ContentValues values = new ContentValues();
            values.clear();
            values.put(OfflineDbHelper.COLUMN_GEOHASH, geohash);
            values.put(OfflineDbHelper.COLUMN_TIMESTAMP, timestamp);
            if (cursor != null && cursor.getCount() > 0) {
                database.update(OfflineDbHelper.TABLE_NAME, values, OfflineDbHelper.COLUMN_GEOHASH + " = ?", new String[] {
                        geohash
                });
                LogUtils.d(LOG_TAG + "update geohash " + geohash + " timestamp " + timestamp);
            } else {
                database.insert(OfflineDbHelper.TABLE_NAME, null, values);
                LogUtils.d(LOG_TAG + "insert geohash " + geohash + " timestamp " + timestamp);
            }
            LogUtils.d(LOG_TAG + "addInfo success");
        } catch (Throwable t) {
            LogUtils.d(LOG_TAG + "addInfo exception :" + t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }


    /**
     * Copies every row into the given map, a later row overwriting an earlier one with the same
     * geohash, and returns true once the read finishes, including for an empty table. Passing null
     * fills only a local map the caller never sees.
     */
    public synchronized boolean loadTimestamps(Context context, Map<String, Long> geohashTimestamps) {
        if (geohashTimestamps == null) {
            LogUtils.d(LOG_TAG + "map is null");
            geohashTimestamps = new HashMap<>();
        }
        boolean success = false;
        Cursor cursor = queryAllRows();
        if (cursor != null) {

            try {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    geohashTimestamps.put(cursor.getString(cursor.getColumnIndex(OfflineDbHelper.COLUMN_GEOHASH)),
                            cursor.getLong(cursor.getColumnIndex(OfflineDbHelper.COLUMN_TIMESTAMP)));
                    cursor.moveToNext();
                }
                LogUtils.d(LOG_TAG + " getOfflineDbData success");
                success = true;
            } catch (Exception exception) {
                LogUtils.d(LOG_TAG + " getOfflineDbData exception: " + exception.getMessage());
            } finally {
                cursor.close();
                closeDatabase();
            }
        }
        return success;
    }

    /**
     * Deletes every row and leaves the database open.
     */
    public synchronized void clearAll() {
        try {
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.execSQL("DELETE from " + OfflineDbHelper.TABLE_NAME);
        } catch (Exception exception) {
            LogUtils.d(LOG_TAG + "deleteAll exception : " + exception.getMessage());
        }
    }

    /**
     * Not synchronized; after this close, the next synchronized method reopens the database.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            LogUtils.d(LOG_TAG + "db closed");
        }
    }
}
