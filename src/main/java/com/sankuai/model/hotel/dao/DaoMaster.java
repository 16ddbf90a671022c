/*
 * Ties the hotel schema's three DAOs to one SQLite database at schema version 8. The constructor
 * registers each DAO class so that the greenDAO base class builds its config into daoConfigMap,
 * and newSession hands those configs to a DaoSession. The OpenHelper classes create the tables
 * when Android opens a new database file, and DevOpenHelper rebuilds them when the version
 * changes.
 */
package com.sankuai.model.hotel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the hotel schema, version 8: creates its tables and opens sessions on a database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed both to SQLiteOpenHelper and to the master; raising it makes Android
     * call onUpgrade on existing database files.
     */
    public static final int SCHEMA_VERSION = 8;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        HotelDao.createTable(db, ifNotExists);
        HotelGroupRelationDao.createTable(db, ifNotExists);
        HotelRequestDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        HotelDao.dropTable(db, ifExists);
        HotelGroupRelationDao.dropTable(db, ifExists);
        HotelRequestDao.dropTable(db, ifExists);
    }

    /** Creates the tables of a new database. */
    public abstract static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ifNotExists is false because the tables are absent here, both in a new file and
            // after DevOpenHelper has dropped them.
            createAllTables(db, false);
        }
    }

    /** On a schema change, drops every table and creates them afresh: the stored rows go. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The drops run with ifExists true, so an upgrade still succeeds from a database that
            // lacks one of the tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HotelDao.class);
        registerDaoClass(HotelGroupRelationDao.class);
        registerDaoClass(HotelRequestDao.class);
    }

    /**
     * With Session scope, a row loaded twice by key within one session yields the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
