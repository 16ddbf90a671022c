/*
 * Maps OrderRequestIds entities to rows of the SQLite table order_request_ids through greenDAO's
 * AbstractDao. Rows are keyed by the text column REQUEST_URI_KEY, not by rowid. createTable and
 * dropTable manage the schema. AbstractDao calls the overridden hooks: bindValues fills write
 * statements, readKey and the readEntity overloads rebuild objects from cursor rows, and getKey
 * and updateKeyAfterInsert supply the key. Column order must match across Properties ordinals,
 * CREATE TABLE, bind slots and cursor offsets, so a column change touches all four.
 */
package com.sankuai.meituan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table order_request_ids.
 */
public class OrderRequestIdsDao extends AbstractDao<OrderRequestIds, String> {

    public static final String TABLENAME = "order_request_ids";

    /**
     * Properties of entity OrderRequestIds.<br/>
     * Can be used for QueryBuilder and for referencing column names. 
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinal must equal the column's position in createTable and its cursor offset.
         */
        public final static Property RequestUriKey = new Property(0, String.class, "requestUriKey", true, "REQUEST_URI_KEY");
        public final static Property Ids = new Property(1, String.class, "ids", false, "IDS");
        public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property Filter = new Property(3, String.class, "filter", false, "FILTER");
    };


    public OrderRequestIdsDao(DaoConfig config) {
        super(config);
    }
    
    public OrderRequestIdsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the SQL starts "CREATE TABLE IF NOT EXISTS 'order_request_ids'", so a repeat
        // call on an existing table is a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'order_request_ids' (" +
                "'REQUEST_URI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: requestUriKey
                "'IDS' TEXT," + // 1: ids
                "'LAST_MODIFIED' INTEGER," + // 2: lastModified
                "'FILTER' TEXT);"); // 3: filter
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'order_request_ids'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OrderRequestIds entity) {
        // The statement is reused, so earlier values are cleared; a null field below stays unbound
        // and SQLite stores NULL. Bind slots are 1-based, one above each ordinal.
        stmt.clearBindings();
 
        String requestUriKey = entity.getRequestUriKey();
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
 
        String filter = entity.getFilter();
        if (filter != null) {
            stmt.bindString(4, filter);
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public String getKey(OrderRequestIds entity) {
        if(entity != null) {
            return entity.getRequestUriKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected String updateKeyAfterInsert(OrderRequestIds entity, long rowId) {
    	// The key is the entity's own text value, so rowId is unused; the NOT NULL primary key
    	// makes SQLite reject a row whose key is null.
    	return entity.getRequestUriKey();
    }

    /** @inheritdoc */
    @Override
    public OrderRequestIds readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin, so joined rows can be read; with offset
        // 0 the key is column 0 and filter column 3, and SQL NULL becomes Java null.
        OrderRequestIds entity = new OrderRequestIds(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // requestUriKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ids
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // lastModified
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // filter
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OrderRequestIds entity, int offset) {
        // Same column mapping as above, but written into an existing instance, as
        // isEntityUpdateable returning true allows.
        entity.setRequestUriKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIds(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastModified(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFilter(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }
}
