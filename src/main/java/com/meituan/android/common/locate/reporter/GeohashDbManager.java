/*
 * Keeps a process-wide SQLite store of geohash-to-address pairs in GeohashTable and caps it at a
 * recent window of rows. One instance, created on first request, holds the GeohashDbHelper and a
 * database handle. The handle is reopened through the helper whenever it is null or closed,
 * because addInfo, getInfo, getCurrId and deleteInfo close it when they finish. Reads go through
 * queryTheCursor, whose cursor the caller must close. Instance methods other than closeDB are
 * synchronized, so their open-use-close sequences do not interleave with each other.
 */
package com.meituan.android.common.locate.reporter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 主功能: 管理数据库的增删改查
 */
public class GeohashDbManager {

    private static GeohashDbManager manager = null;
    private GeohashDbHelper helper;
    private SQLiteDatabase db;
    private static final String TAG = "GeohashDbManager";
    /**
     * Number of newest rows, counted by _id, that deleteInfo keeps.
     */
    private static final int RECORDS_LIMIT = 30;

    /**
     * A failure to open is only logged and leaves db null; later calls retry the open before use.
     */
    private GeohashDbManager(Context context) {
        this.helper = new GeohashDbHelper(context);
        try {
            db = helper.getWritableDatabase();
        } catch (Throwable e) {
            LogUtils.d(TAG + "getWritableDatabase exception: " + e.getMessage());
        }
    }

    /**
     * The first call's context is the one kept. Later calls return the same instance whatever
     * context they pass.
     */
    public synchronized static GeohashDbManager getGeohashDbManagerInstance(Context context) {
        if (manager == null) {
            manager = new GeohashDbManager(context);
        }
        return manager;
    }

    public void closeDB() {
        if (db != null) {
            db.close();
            LogUtils.d(TAG + "db closed");
        }
    }

    /**
     * The database is closed after every insert, on success or failure, so the next call reopens
     * it.
     */
    public synchronized void addInfo(String geohash, String address) {
        try {
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("GEOHASH", geohash);
            cv.put("ADDRESS", address);
            if (db == null || !db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.insert("GeohashTable", null, cv);
            LogUtils.d(TAG + "addInfo success");
        } catch (Throwable e) {
            LogUtils.d(TAG + "addInfo exception :" + e.getMessage());
        } finally {
            closeDB();
        }
    }

    /**
     * Unlike the other operations, this one leaves the database open.
     */
    public synchronized void deleteAll() {
        try {
            if (db == null || !db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.execSQL("DELETE FROM GeohashTable");
        } catch (Exception e) {
            LogUtils.d(TAG + "deleteAll exception : " + e.getMessage());
        }
    }

    /**
     * 查询数据库信息
     */
    public synchronized Cursor queryTheCursor() {
        // Returns null if opening or querying fails. On success the caller owns the cursor and
        // must close it.
        Cursor c = null;
        try {
            if (db == null || !db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            c = db.rawQuery("SELECT * FROM GeohashTable", null);
        } catch (Throwable e) {
            LogUtils.log(this.getClass(), e);
        }
        return c;
    }

    /**
     * 获取表中信息,并放入map
     */
    public synchronized boolean getInfo(Map<String, String> map) {
        // Fills the caller's map, reading column 1 as the key and column 2 as the value. An
        // existing non-empty value is never overwritten, while an empty or null one is replaced,
        // so among duplicate keys the first non-empty value wins. A null map is replaced by a
        // local one whose contents the caller never sees. Returns true after a full walk, even
        // over an empty table.
        boolean result = false;
        if (map == null) {
            LogUtils.d(TAG + "map is null");
            map = new HashMap<String, String>();
        }
        Cursor c = queryTheCursor();
        if (c == null) {
            //do nothing
        } else {
            try {
                String key;
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    key = c.getString(1);
                    if (map.containsKey(key)) {
                        if (TextUtils.isEmpty(map.get(key))) {
                            map.put(key, c.getString(2));
                        }
                    } else {
                        map.put(c.getString(1), c.getString(2));

                    }
                    c.moveToNext();

                }
                result = true;
            } catch (Exception e) {
                LogUtils.d(TAG + "getGeohash failed: " + e.getMessage());
            } finally {
                c.close();
                closeDB();
            }
        }
        return result;
    }

    /**
     * 表中最后一条记录的ID
     */
    public synchronized int getCurrId() {
        // Returns column 0 of the last row in query order, or 0 when the table is empty or the
        // query fails. The early return inside try still runs the finally block, which closes the
        // cursor and the database.
        int curr_id = 0;
        Cursor c = null;
        try {
            c = queryTheCursor();
            if (c == null) {
                //do nothing
            } else if (c.getCount() == 0) {
                //do nothing
            } else {
                c.moveToLast();
                return c.getInt(0);
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "getCurrId exception: " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            closeDB();
        }
        return curr_id;
    }

    public synchronized void deleteInfo() {
        Cursor cursor = queryTheCursor();
        if (cursor == null) {
            //do nothing
        } else {
            try {
                int rows_num = cursor.getCount();
                if (rows_num > RECORDS_LIMIT) {//rows_num超出限制的记录数才需要删除
                    cursor.moveToLast();
                    // Deletes every row whose _id is at most the last _id minus 30. For example,
                    // 35 rows with ids 1 to 35 delete ids up to 5, leaving 30. db here is the
                    // handle that queryTheCursor opened or reused.
                    db.delete("GeohashTable", "_id <= ?", new String[]{String.valueOf(cursor.getInt(0) - RECORDS_LIMIT)});
                }
            } catch (Exception e) {
                LogUtils.d(TAG + "delete Geohash error: " + e.getMessage());
            } finally {
                cursor.close();
                closeDB();
            }
        }
    }

}
