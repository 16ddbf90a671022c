/*
 * SQLite helper for the single table recording when each geohash's offline data was fetched,
 * holding an auto-increment _id, a text geohash and a long timestamp.
 */
package com.meituan.mars.android.libmain.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.mars.android.libmain.provider.ProcessInfoProvider;
import com.meituan.mars.android.libmain.utils.LogUtils;

class OfflineDbHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "OfflineDb.db";
    public static final String TABLE_NAME = "OfflineTable";
    public static final String COLUMN_GEOHASH = "GEOHASH";
    public static final String COLUMN_TIMESTAMP = "TIMESTAMP";
    private static final String LOG_TAG = "OfflineDbHelper ";

    public OfflineDbHelper(Context context) {
        // The database file name is prefixed with the current process name, so each process keeps
        // its own database.
        super(context, ProcessInfoProvider.getInstance(context).getProcessName() + DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes a repeat call harmless; a failure is only logged and leaves the
            // database without the table.
            db.execSQL(new StringBuffer().append("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (").append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ").append("[" + COLUMN_GEOHASH + "] TEXT,").append("[" + COLUMN_TIMESTAMP + "] LONG)").toString());
            LogUtils.d(LOG_TAG + "OfflineDatabase is created");
        } catch (Exception e) {
            LogUtils.d(LOG_TAG + "create OfflineDatabase exception: " + e.getMessage());
        }
    }

    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtils.d(LOG_TAG + "OfflineDatabase is Opened");
    }

    /**
     * Drops and recreates the table, losing every stored timestamp, only when the new version
     * differs from DB_VERSION.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVerson, int newVerson) {
        if (newVerson != DB_VERSION) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
                LogUtils.d(LOG_TAG + "upgrade OfflineDatabase success");
            } catch (Exception e) {
                LogUtils.d(LOG_TAG + "upgrade OfflineDatabase exception: " + e.getMessage());
            }
        }
    }
}
