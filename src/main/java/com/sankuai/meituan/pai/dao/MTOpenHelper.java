/*
 * A plain SQLiteOpenHelper for the database "mt_pai", which owns the SQL that creates and drops
 * the single SWEET_STREET table. onCreate builds the table directly. onUpgrade hands the work to
 * MigrationHelper, with callbacks that reuse this class's own create and drop methods. Each SQL
 * method exists twice: once for Android's SQLiteDatabase and once for greenDAO's Database wrapper.
 * The two column lists must be kept in step.
 */
package com.sankuai.meituan.pai.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MTOpenHelper extends SQLiteOpenHelper {
    /**
     * The name and DATABASE_VERSION go to the SQLiteOpenHelper constructor. Raising the version
     * makes Android call onUpgrade on devices that hold an older file.
     */
    private static final String DATABASE_NAME = "mt_pai";

    // 数据库版本
    private static final int DATABASE_VERSION = 3;

    /**
     * With isCreate true, the statement adds IF NOT EXISTS, so running it against an existing
     * table does nothing. With false, SQLite raises an error if the table is already there.
     */
    public void createTable(SQLiteDatabase db, boolean isCreate) {
        db.execSQL("CREATE TABLE " + (isCreate ? "IF NOT EXISTS " : "") + "\"SWEET_STREET\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"TASKID\" INTEGER NOT NULL ," + // 1: taskid
                "\"STREET_NAME\" TEXT," + // 2: street_name
                "\"PATH\" TEXT ," + // 3: path
                "\"TIME\" INTEGER ," + // 4: time
                "\"NOT_FRONT_IMAGE\" INTEGER  ," + // 5: not_front_image
                "\"LNG\" REAL ," + // 6: longitude
                "\"LAT\" REAL ," + // 7: latitude
                "\"POI_NAME\" TEXT ," + // 8: poiname
                "\"IS_EDIT\" INTEGER ," + // 9: isedit
                "\"IMAGE_ORDER\" INTEGER ," + // 10: imageorder
                "\"BIZ_STATUS_JSON\" TEXT ," + // 11: biz_status
                "\"PRICE_LIST_JSON\" TEXT ," + // 12: price
                "\"THUMBNAIL\" TEXT ," +
                "\"OTHER_INFO\" TEXT ," + // 14: the mini program's record of the shot
                "\"STATUS\" INTEGER )");
    }

    /**
     * Same schema, for the greenDAO Database type that MigrationHelper passes to its listener. Any
     * column change must be made here and in the SQLiteDatabase overload.
     */
    public void createTable(Database db, boolean isCreate) {
        db.execSQL("CREATE TABLE " + (isCreate ? "IF NOT EXISTS " : "") + "\"SWEET_STREET\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"TASKID\" INTEGER NOT NULL ," + // 1: taskid
                "\"STREET_NAME\" TEXT," + // 2: street_name
                "\"PATH\" TEXT  ," + // 3: path
                "\"TIME\" INTEGER  ," + // 4: time
                "\"NOT_FRONT_IMAGE\" INTEGER  ," + // 5: not_front_image
                "\"LNG\" REAL  ," + // 6: longitude
                "\"LAT\" REAL  ," + // 7: latitude
                "\"POI_NAME\" TEXT," + // 8: poiname
                "\"IS_EDIT\" INTEGER  ," + // 9: isedit
                "\"IMAGE_ORDER\" INTEGER ," + // 10: imageorder
                "\"BIZ_STATUS_JSON\" TEXT ," + // 11: biz_status
                "\"PRICE_LIST_JSON\" TEXT ," + // 12: price
                "\"THUMBNAIL\" TEXT ," +
                "\"OTHER_INFO\" TEXT ," +
                "\"STATUS\" INTEGER )");
    }

    /**
     * With isDrop true, IF EXISTS is added, so dropping a table that is not there does not fail.
     */
    public void dropTable(Database db, boolean isDrop) {
        db.execSQL("DROP TABLE " + (isDrop ? "IF EXISTS " : "") + "\"SWEET_STREET\"");
    }

    /**
     * SQLiteDatabase twin of the drop above, with the same IF EXISTS rule.
     */
    public void dropTable(SQLiteDatabase db, boolean isDrop) {
        db.execSQL("DROP TABLE " + (isDrop ? "IF EXISTS " : "") + "\"SWEET_STREET\"");
    }

    public MTOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // False is used because on first creation the table cannot exist yet, so no guard is
        // needed.
        createTable(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not passed on, so every upgrade takes this same path.
        // MigrationHelper is limited to SweetStreetDao. The listener rebuilds the table with this
        // class's own SQL.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                createTable(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                dropTable(db, ifExists);
            }
        }, SweetStreetDao.class);
    }
}
