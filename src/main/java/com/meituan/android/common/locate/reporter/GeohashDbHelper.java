package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The geohash table that GeohashDbManager reads and writes: an id, the geohash and its address,
 * in that column order.
 */
class GeohashDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "geohash.db";
    private static final int DB_VERSION = 1;

    GeohashDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS GeohashTable"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, GEOHASH TEXT, ADDRESS TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
