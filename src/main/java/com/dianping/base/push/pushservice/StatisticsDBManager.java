/*
 * Keeps a small SQLite cache of log strings in the "statistics" table, reached through
 * PushDBHelper and capped at MAX_LOG_COUNT rows. Each public method is synchronized on the
 * instance, opens a writable database, and closes the cursor and the database before returning, so
 * no connection is held between calls. Errors are logged and swallowed: getLogs returns whatever
 * rows were read before the failure, and addLog or clearLogs may leave the table partly or wholly
 * unchanged.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class StatisticsDBManager {

    private static final String TAG = StatisticsDBManager.class.getSimpleName();

    private PushDBHelper dbHelper;
    private static final int MAX_LOG_COUNT = 15; // 数据库最大日志数量

    public StatisticsDBManager(Context context) {
        dbHelper = new PushDBHelper(context);
    }

    /**
     * Rows come back in the order the unordered SELECT returns them; the list is empty when the
     * table is empty or the query fails.
     */
    public synchronized ArrayList<String> getLogs() {
        Cursor cursor = null;
        ArrayList<String> logs = new ArrayList<String>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM statistics", null);

            while (cursor.moveToNext()) {
                logs.add(cursor.getString(cursor.getColumnIndex("log")));
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return logs;
    }

    /**
     * 根据数据库中的条数及最大设置条数，把最新log进行存储
     */
    public synchronized void addLog(String log) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM statistics", null);
            // 只保留最新的MAX_LOG_COUNT条log
            int logCount = cursor.getCount();
            // Only one row is deleted per call, so the cap holds only while the table never
            // exceeds it: 15 rows become 14, and the insert brings it back to 15.
            if (logCount >= MAX_LOG_COUNT) {
                // Remove the oldest record from database
                if (cursor.moveToFirst()) {
                    db.delete("statistics", "id = ?", new String[]{cursor.getInt(cursor.getColumnIndex("id")) + ""});
                }
            }

            // 插入log
            db.beginTransaction();
            // Values are positional, null for the first column and the log text for the second;
            // the log is bound as a parameter, not spliced into the SQL text.
            db.execSQL("INSERT INTO statistics VALUES(null, ?)", new Object[]{log});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.error(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    // endTransaction also runs when an exception came before beginTransaction; its
                    // exception is ignored so that close is still attempted.
                    db.endTransaction();
                } catch (Exception e) {
                }
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public synchronized void clearLogs() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM statistics", null);
            while (cursor.moveToNext()) {
                // Rows are deleted one by one by id while the same cursor is being walked; an
                // error part way leaves the remaining rows in place.
                db.delete("statistics", "id = ?", new String[]{cursor.getInt(cursor.getColumnIndex("id")) + ""});
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
