/*
 * Owns the SQLite cache database shared by the crash and page-count DAOs. open builds the
 * SQLiteOpenHelper with the current schema and upgrade steps. The delete, insert, update and query
 * wrappers serialize on one lock, and most of them turn failures into a -1 result. Inserts into
 * the crash table first trim its oldest rows so the table stays within the configured maximum
 * crash count, and saveReportCounts stores the per-page counter map as one JSON row per day. open
 * must run before any other method, because the helper field stays null until then.
 */
package com.meituan.metrics.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.GsonBuilder;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.util.TimeUtil;

import java.util.HashMap;

public class CacheDBHelper {

    private static volatile CacheDBHelper instance;

    // Crash  相 关 字 段
    public static final String ID_COLUMN = "id";

    public static final String LOG_COLUMN = "log";

    public static final String GUID_COLUMN = "guid";

    public static final String ACTIVITY_COLUMN = "activity";

    public static final String VERSION_COLUMN = "version";

    public static final String OPTION_COLUMN = "option";

    public static final String TS_COLUMN = "ts";

    public static final String UUID_COLUMN = "uuid";

    public static final String CITY_COLUMN = "city";

    public static final String NET_COLUMN = "net";

    public static final String OS_COLUMN = "os";

    public static final String CH_COLUMN = "ch";

    /**
     * Apart from tb_crash and tb_page_report_count, these tables are named only so onUpgrade can
     * drop them.
     */
    public static final String CRASH_TABLE = "tb_crash";

    public static final String STORE_CRASH_TABLE = "tb_store_crash";

    public static final String ANR_TABLE = "tb_anr";

    public static final String FPS_SESSION_TABLE = "tb_fps_session";

    public static final String TRAFFIC_SESSION_TABLE = "tb_traffic_session";

    /**
     * The page count table keeps a JSON map in reportRecord and the day it belongs to in time.
     */
    public static final String REPORT_RECORD_COLUMN = "reportRecord";

    public static final String TIME_COLUMN = "time";

    //页面和该页面对应上报数量键值对
    public static final String PAGE_REPORT_COUNT_TABLE = "tb_page_report_count";

    /**
     * Raising this runs onUpgrade on existing installs, and every step there is keyed on
     * oldVersion. A new schema change therefore needs its own upgrade step plus a matching change
     * in onCreate.
     */
    private static final int DB_VERSION = 12;

    private static final String DB_NAME = "performance_cache.db";

    private static final String DROP_TABLE_PREFIX = "DROP TABLE IF EXISTS ";

    private static final String CREATE_CRASH_TABLE_SQL = "CREATE TABLE IF NOT EXISTS tb_crash (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT, guid TEXT, activity TEXT, option TEXT, ts INTEGER, version TEXT)";
    public static final String CREATE_PAGE_REPORT_COUNT_SQL = "CREATE TABLE IF NOT EXISTS " + PAGE_REPORT_COUNT_TABLE + "( " + REPORT_RECORD_COLUMN + " text, " + TIME_COLUMN + " integer)";

    /**
     * Deletes the N lowest ids, which are the oldest rows because id autoincrements.
     */
    private static final String TRIM_TABLE_SQL_FORMAT = "DELETE FROM %s WHERE id IN(SELECT id FROM %s ORDER BY id ASC LIMIT %d)";

    private SQLiteOpenHelper dbHelper;

    /**
     * Guards the delete, insert, update and query wrappers, so one call's trim-then-insert can't
     * interleave with another call.
     */
    private final Object lock = new Object();

    private CacheDBHelper() {

    }

    public static CacheDBHelper getInstance() {
        if (instance == null) {
            synchronized (CacheDBHelper.class) {
                if (instance == null) {
                    instance = new CacheDBHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Failures are printed and swallowed, so a failed trim never blocks the insert that follows
     * it.
     */
    private void trimTable(SQLiteDatabase db, String tableName) {
        if (db == null || tableName == null) {
            return;
        }
        try {
            long excedentCnt = getExcessCount(db, tableName);
            if (excedentCnt > 0) {
                String trimSql = String.format(TRIM_TABLE_SQL_FORMAT, tableName, tableName, excedentCnt);
                db.execSQL(trimSql);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private long getExcessCount(SQLiteDatabase db, String tableName) {
        long excedentCnt = 0;
        MetricsConfig config = Metrics.getInstance().getConfig();
        // Only the crash table is capped; every other table gets an excess of 0 and is never
        // trimmed.
        if (config != null && CRASH_TABLE.equals(tableName)) {
            // Example: with a maximum of 10 crashes and 10 rows stored, the excess is 10 - 10 + 1
            // = 1. The oldest row is deleted, and the coming insert brings the table back to 10.
            excedentCnt = countRows(db, tableName) - config.getMaxCrashCount() + 1;
        }
        return excedentCnt;
    }

    private long countRows(SQLiteDatabase db, String tableName) {
        // Any failure leaves this at 0, which makes the excess zero or negative, so nothing is
        // trimmed.
        long count = 0;
        try {
            String countSql = "SELECT COUNT(*) FROM " + tableName;
            Cursor cur = db.rawQuery(countSql, null);
            cur.moveToFirst();
            count = cur.getLong(0);
            cur.close();
        } catch (Throwable t) {
        }
        return count;
    }

    //region operation

    public int delete(String tableName, String selection, String[] selectionArgs) {
        synchronized (lock) {
            // -1 means the delete threw; such failures are also reported through
            // Metrics.reportException.
            int delete = -1;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (db != null) {
                    delete = db.delete(tableName, selection, selectionArgs);
                }
            } catch (Throwable e) {
                Metrics.reportException(e, 1, "CrashDeleteError", false);
            }
            return delete;
        }
    }

    public long insert(String tableName, ContentValues recordValue) {
        synchronized (lock) {
            // -1 on any thrown failure, the same value SQLiteDatabase.insert returns when it
            // fails.
            long id = -1;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Trimming runs before the insert and inside the same lock, so the new row can't
                // be the one trimmed.
                trimTable(db, tableName);
                if (db != null) {
                    id = db.insert(tableName, null, recordValue);
                }
            } catch (Throwable t) {
            }
            return id;
        }
    }

    public long update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            // -1 means the update threw, and the exception is discarded.
            long row = -1;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (db != null) {
                    row = db.update(tableName, cv, whereClause, whereArgs);
                }
            } catch (Throwable t) {

            }
            return row;
        }
    }

    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        synchronized (lock) {
            Cursor cursor;
            // Unlike the other wrappers this one has no try, so a failure to open the database
            // reaches the caller. The caller owns the returned cursor and must close it.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            } else {
                cursor = null;
            }
            return cursor;
        }
    }

    //endregion


    public void open(Context context) {
        // This only builds the helper; SQLiteOpenHelper creates or upgrades the file on the first
        // getWritableDatabase call.
        dbHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A fresh install builds the same schema the upgrade path reaches: the base crash
                // table, the five later crash columns and the page count table.
                db.execSQL(CREATE_CRASH_TABLE_SQL);
                db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + UUID_COLUMN + " TEXT");
                db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + CITY_COLUMN + " INTEGER");
                db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + OS_COLUMN + " TEXT");
                db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + CH_COLUMN + " TEXT");
                db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + NET_COLUMN + " TEXT");
                db.execSQL(CREATE_PAGE_REPORT_COUNT_SQL);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The steps are cumulative because each one checks only oldVersion. For example, a
                // database at version 7 runs the steps for 8, 11 and 12, in that order.
                if (oldVersion < 6) {
                    // Databases below version 6 lose their stored crashes. The table is rebuilt
                    // with the base schema so the ALTER steps below can add to it.
                    db.execSQL(DROP_TABLE_PREFIX + CRASH_TABLE);
                    db.execSQL(CREATE_CRASH_TABLE_SQL);
                }
                if (oldVersion < 7) {
                    db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + UUID_COLUMN + " TEXT");
                }
                if (oldVersion < 8) {
                    db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + CITY_COLUMN + " INTEGER");
                    db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + OS_COLUMN + " TEXT");
                    db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + CH_COLUMN + " TEXT");
                    db.execSQL("ALTER TABLE " + CRASH_TABLE + " ADD " + NET_COLUMN + " TEXT");
                }
                if (oldVersion < 11) {
                    db.execSQL("DROP TABLE IF EXISTS " + FPS_SESSION_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + ANR_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + TRAFFIC_SESSION_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + STORE_CRASH_TABLE);
                }
                if (oldVersion < 12) {
                    db.execSQL(CREATE_PAGE_REPORT_COUNT_SQL);
                }
            }
        };
    }

    public boolean saveReportCounts(HashMap<String, Integer> reportCounts) {
        if (reportCounts == null || reportCounts.size() == 0) {
            return false;
        }

        SQLiteDatabase db = null;
        // The day value is the row's key: one row per day, rewritten on each save.
        long curTime = TimeUtil.getCurrentDate();
        try {
            db = dbHelper.getWritableDatabase();
            // The whole map is stored as a single JSON string.
            String result = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(reportCounts);
            ContentValues cv = new ContentValues();
            cv.put(REPORT_RECORD_COLUMN, result);
            cv.put(TIME_COLUMN, curTime);

            // Today's row is updated first, and a new row is inserted only if no row matched, so
            // this path keeps one row per day.
            int rowCount = db.update(PAGE_REPORT_COUNT_TABLE, cv, TIME_COLUMN + "=" + curTime, null);
            if (rowCount <= 0) {
                db.insert(PAGE_REPORT_COUNT_TABLE, null, cv);
            }
            return true;
        } catch (Throwable e) {
            // Failures, including a database that can't be opened, return false without being
            // reported.
            return false;
        }
    }
}
