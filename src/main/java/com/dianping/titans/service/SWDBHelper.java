/*
 * Opens the "sw.db" SQLite database at version 2 as a lazily created singleton, with a cache table
 * of stored resources and an s_config table of scope configs. When the database file does not
 * exist yet, the offline files on disk are deleted first, so they start empty together with the
 * new database.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.File;

public class SWDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "knb_sw_db";
    private static final String DB_NAME = "sw.db";
    private static final int DB_VERSION = 2;
    private static final int DB_VERSION_NONE = -1;
    private static volatile SWDBHelper mInstance;

    private SWDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Double-checked locking on the volatile field makes the manager lookup and the first-run wipe
     * happen once; throws when the service worker manager is missing.
     */
    public static SWDBHelper getInstance() {
        if (null == mInstance) {
            synchronized (SWDBHelper.class) {
                if (null == mInstance) {
                    final ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
                    if (null == manager) {
                        throw new IllegalStateException("no manager");
                    }
                    final Context context = manager.getContext();
                    final SWDBHelper helper = new SWDBHelper(context);

                    File dbFile = context.getDatabasePath(DB_NAME);
                    if (!dbFile.exists()) {
                        if (KNBWebManager.isDebug()) {
                            Log.w(TAG, "no db exists, do clear");
                        }
                        // With DB_VERSION_NONE and a null database, onUpgrade only takes the
                        // branch that deletes the base directory, so the null is never used.
                        helper.onUpgrade(null, DB_VERSION_NONE, DB_VERSION);
                    }
                    mInstance = helper;
                }
            }
        }

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction. If either statement fails, the error is
        // logged only in debug builds and the transaction ends without being marked successful, so
        // neither table is kept.
        final String scopeListSql = "CREATE TABLE IF NOT EXISTS "
                + "cache "
                + "( "
                + "id  integer PRIMARY KEY autoincrement "
                + ", key text not null "
                + ", scope text not null "
                + ", grp text "
                + ", hc integer not null default 0 "
                + ", stamp int8 not null default 0 "
                + ", hash text "
                + ", header text "
                + "); ";
        final String swConfigSql = "CREATE TABLE IF NOT EXISTS "
                + "s_config "
                + "( "
                + "id  integer PRIMARY KEY autoincrement "
                + ", scope text not null "
                + ", url text "
                + ", file text "
                + ", mime text "
                + ", headers text "
                + ", maxAge integer not null default 0 "
                + ", exclude integer not null default 0 "
                + ", noQuery integer not null default 0 "
                + ", hash text "
                + "); ";

        if (KNBWebManager.isDebug()) {
            Log.d(TAG, "cache: " + scopeListSql + " config: " + swConfigSql);
        }

        db.beginTransaction();
        try {
            db.execSQL(scopeListSql);
            db.execSQL(swConfigSql);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, e);
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (KNBWebManager.isDebug()) {
            Log.d(TAG, "onUpgrade: "
                    + oldVersion
                    + " - "
                    + newVersion);
        }

        // DB_VERSION_NONE marks a missing database file and wipes the base directory. An upgrade
        // from 1 to 2 adds the grp column to cache, and any other version pair changes nothing.
        if (oldVersion == DB_VERSION_NONE) {
            try {
                FileUtil.deleteRecursively(FileUtil.getBaseDir());
            } catch (Throwable e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
            }
        } else if (oldVersion == 1
                && newVersion == 2) {
            db.execSQL("ALTER TABLE cache ADD COLUMN grp text");
        }
    }
}
