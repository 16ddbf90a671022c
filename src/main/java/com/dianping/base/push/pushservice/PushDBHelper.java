/*
 * Opens the push SDK's database at version 1 and creates its one statistics table, each row
 * holding one log text under an auto-incrementing id.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push SDK's database: the statistics logs waiting to be sent.
 */
public class PushDBHelper extends SQLiteOpenHelper {

    public PushDBHelper(Context context) {
        super(context, "dppush.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT)");
    }

    /**
     * Runs only when the version passed to the constructor rises above the stored one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
