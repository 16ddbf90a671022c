/*
 * Stores Topics entities in the SQLite table topics through greenDAO's AbstractDao, keyed by the
 * text column URI_KEY. Each row holds the key, a binary DATA blob and a LAST_MODIFIED integer.
 * createTable and dropTable handle the schema, and AbstractDao calls the overrides to bind
 * entities into statements, rebuild them from cursor rows and fetch the string key. The order
 * uriKey, data, lastModified must stay the same in Properties, SQL, bind slots and cursor offsets.
 */
package com.sankuai.meituan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table topics.
 */
public class TopicsDao extends AbstractDao<Topics, String> {

    public static final String TABLENAME = "topics";

    /**
     * Properties of entity Topics.<br/>
     * Can be used for QueryBuilder and for referencing column names. 
     */
    public static class Properties {
        public final static Property UriKey = new Property(0, String.class, "uriKey", true, "URI_KEY");
        /**
         * A byte[] property pairs with the BLOB column in createTable, bindBlob and getBlob.
         */
        public final static Property Data = new Property(1, byte[].class, "data", false, "DATA");
        public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
    };


    public TopicsDao(DaoConfig config) {
        super(config);
    }
    
    public TopicsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // For example, true adds "IF NOT EXISTS " so calling this on an existing database does not
        // fail.
        db.execSQL("CREATE TABLE " + constraint + "'topics' (" +
                "'URI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: uriKey
                "'DATA' BLOB," + // 1: data
                "'LAST_MODIFIED' INTEGER);"); // 2: lastModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'topics'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Topics entity) {
        // Clearing first keeps values from a previously bound entity out of this row; a null field
        // below is skipped and stored as NULL, with slots 1 to 3 matching ordinals 0 to 2.
        stmt.clearBindings();
 
        String uriKey = entity.getUriKey();
        if (uriKey != null) {
            stmt.bindString(1, uriKey);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            // Only a null array is skipped; any other array is bound as the blob value.
            stmt.bindBlob(2, data);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(3, lastModified);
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
    public String getKey(Topics entity) {
        if(entity != null) {
            return entity.getUriKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected String updateKeyAfterInsert(Topics entity, long rowId) {
    	// The key is the entity's URI_KEY text, so the rowId from the insert is not used.
    	return entity.getUriKey();
    }

    /** @inheritdoc */
    @Override
    public Topics readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor; with offset 0, data is read
        // from column 1 and SQL NULL gives a null array.
        Topics entity = new Topics(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uriKey
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // data
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // lastModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Topics entity, int offset) {
        // Same offsets as the constructor-based overload, applied through setters to an existing
        // instance.
        entity.setUriKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setLastModified(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }
}
