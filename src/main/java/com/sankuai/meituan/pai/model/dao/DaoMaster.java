/*
 * Ties the app's greenDAO database to schema version 1. A master is built on an open database and
 * hands out DaoSession objects over that same database, and its OpenHelper opens the file at the
 * same version number.
 */
package com.sankuai.meituan.pai.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's database meituanpai.db (schema version 1): opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both the master and OpenHelper are given this value, so a database opened by the helper and
     * a master built on it agree on the version.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
    }

    public DaoSession newSession() {
        return new DaoSession(db);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db);
    }

    /**
     * Opens the database at the schema version of this master.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
    }
}
