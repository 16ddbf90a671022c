package com.sankuai.meituan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table lottery_request_ids.
*/
public class LotteryRequestIdsDao extends AbstractDao<LotteryRequestIds, String> {

    public static final String TABLENAME = "lottery_request_ids";

    /**
     * Properties of entity LotteryRequestIds.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable, the cursor offsets in the
         * read methods and, plus one, the bind indexes. Reorder them together.
         */
        public final static Property RequestUriKey = new Property(0, String.class, "requestUriKey", true, "REQUEST_URI_KEY");
        public final static Property Ids = new Property(1, String.class, "ids", false, "IDS");
        public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
    };


    public LotteryRequestIdsDao(DaoConfig config) {
        super(config);
    }
    
    public LotteryRequestIdsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'lottery_request_ids' (" +
                "'REQUEST_URI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: requestUriKey
                "'IDS' TEXT," + // 1: ids
                "'LAST_MODIFIED' INTEGER);"); // 2: lastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lottery_request_ids'";
        db.execSQL(sql);
    }

    /** Returns the key of an entity that has just been inserted. */
    @Override
    protected String updateKeyAfterInsert(LotteryRequestIds entity, long rowId) {
        // The row id is ignored because the key is the text REQUEST_URI_KEY, which the entity
        // already holds.
        return entity.getRequestUriKey();
    }

    /** Reads the key column at the given offset. */
    @Override    
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** Returns the key of the entity, or null for a null entity. */
    @Override
    public String getKey(LotteryRequestIds entity) {
        return entity != null ? entity.getRequestUriKey() : null;
    }
    
    /** Entities of this table can be updated. */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Creates an entity from the columns at the given offset. */
    @Override
    public LotteryRequestIds readEntity(Cursor cursor, int offset) {
        // isNull is checked first because getLong returns 0 for a NULL column. The boxed Long
        // keeps a missing lastModified as null rather than 0.
        LotteryRequestIds entity = new LotteryRequestIds(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // requestUriKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ids
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // lastModified
        );
        return entity;
    }
     
    /** Fills an existing entity from the columns at the given offset. */
    @Override
    public void readEntity(Cursor cursor, LotteryRequestIds entity, int offset) {
        // Every field, including the key, is overwritten, so a NULL column clears a value the
        // entity held before.
        entity.setRequestUriKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIds(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastModified(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    /** Binds the entity's values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, LotteryRequestIds entity) {
        // The statement may be reused across entities. Without clearing, a null field would keep
        // the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        String requestUriKey = entity.getRequestUriKey();
        // An unbound parameter is NULL, so a null requestUriKey fails the NOT NULL key constraint.
        if (requestUriKey != null) {
            stmt.bindString(1, requestUriKey);
        }
 
        String ids = entity.getIds();
        if (ids != null) {
            stmt.bindString(2, ids);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(3, lastModified);
        }
    }

}
