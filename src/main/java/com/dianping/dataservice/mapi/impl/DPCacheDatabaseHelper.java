package com.dianping.dataservice.mapi.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dianping.dataservice.cache.impl.CacheDatabaseHelper;

/**
 * The API cache database: table c0 for CRITICAL requests, c1 for the other cached types, c2 for
 * SERVICE.
 */
public class DPCacheDatabaseHelper extends CacheDatabaseHelper {
    private static final String[] TABLES = {"c0", "c1", "c2"};

    public DPCacheDatabaseHelper(Context context) {
        super(context, "mapicache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            createTable(db, table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            dropTable(db, table);
        }
        onCreate(db);
    }
}
