/*
 * Sets up the region schema. createAllTables makes REGION_DEF and REGION_LINK, and OpenHelper runs
 * it when a new database is created. The constructor registers both DAO classes, so newSession can
 * build a DaoSession from their configs. A DaoMaster on an open database must therefore exist
 * before any session.
 */
package com.sankuai.meituan.model.dao.region;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of schema version 1: creates this schema's tables and opens sessions on a
 * database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists false, an existing table makes execSQL throw; onCreate passes false because
     * a new database has no tables yet.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        RegionDefDao.createTable(db, ifNotExists);
        RegionLinkDao.createTable(db, ifNotExists);
    }

    /** Creates the tables of a new database. */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(RegionDefDao.class);
        registerDaoClass(RegionLinkDao.class);
    }

    /**
     * Uses the Session identity scope, which keeps one entity object per key within that session.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
