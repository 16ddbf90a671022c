package com.sankuai.meituan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table filterCount.
 */
public class FilterCountDao extends AbstractDao<FilterCount, String> {

    public static final String TABLENAME = "filterCount";

    /**
     * Properties of entity FilterCount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable, the cursor offsets in the
         * read methods and, plus one, the bind indexes. Change all of them together.
         */
        public final static Property KeyId = new Property(0, String.class, "keyId", true, "KEY_ID");
        public final static Property Data = new Property(1, byte[].class, "data", false, "DATA");
        public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
    }


    public FilterCountDao(DaoConfig config) {
        super(config);
    }
    
    public FilterCountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'filterCount' (" +
                "'KEY_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: keyId
                "'DATA' BLOB," + // 1: data
                "'LAST_MODIFIED' INTEGER);"); // 2: lastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'filterCount'";
        db.execSQL(sql);
    }

    /** Returns the key of an entity that has just been inserted. */
    @Override
    protected String updateKeyAfterInsert(FilterCount entity, long rowId) {
        // The row id is ignored because the key is the text KEY_ID, which the entity already
        // holds.
        return entity.getKeyId();
    }

    /** Reads the key column at the given offset. */
    @Override    
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** Returns the key of the entity, or null for a null entity. */
    @Override
    public String getKey(FilterCount entity) {
        return entity != null ? entity.getKeyId() : null;
    }
    
    /** Entities of this table can be updated. */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Creates an entity from the columns at the given offset. */
    @Override
    public FilterCount readEntity(Cursor cursor, int offset) {
        // isNull is checked first because getLong returns 0 for a NULL column. The boxed Long
        // keeps a missing lastModified as null instead of 0.
        FilterCount entity = new FilterCount(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // keyId
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // data
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // lastModified
        );
        return entity;
    }
     
    /** Fills an existing entity from the columns at the given offset. */
    @Override
    public void readEntity(Cursor cursor, FilterCount entity, int offset) {
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setLastModified(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    /** Binds the entity's values to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, FilterCount entity) {
        // The statement may be reused across entities. Without clearing, a null field would keep
        // the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        String keyId = entity.getKeyId();
        // An unbound parameter is NULL, so a null keyId fails the NOT NULL key constraint.
        if (keyId != null) {
            stmt.bindString(1, keyId);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(2, data);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(3, lastModified);
        }
    }

}
