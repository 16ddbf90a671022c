/*
 * Maps MovieRequest entities to the movie_request table with greenDAO, keyed by the text uriKey.
 * Every column apart from URI_KEY may be NULL, so bindValues binds each field only when it is
 * non-null, and the readers turn SQL NULL back into Java null, including for the boxed Long
 * lastModified. The column order uriKey, data, lastModified is shared by the Properties ordinals,
 * the schema, the 1-based bind indices and the cursor offsets.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class MovieRequestDao extends AbstractDao<MovieRequest, String> {

    public static final String TABLENAME = "movie_request";

    /**
     * Properties of entity MovieRequest.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {

        public final static Property UriKey = new Property(0, String.class, "uriKey", true, "URI_KEY");
        public final static Property Data = new Property(1, String.class, "data", false, "DATA");
        /**
         * LastModified uses the boxed Long type, so a missing value round-trips as NULL rather
         * than 0.
         */
        public final static Property LastModified = new Property(2, Long.class, "lastModified", false, "LAST_MODIFIED");
    }

    public MovieRequestDao(DaoConfig config) {
        super(config);
    }

    public MovieRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'movie_request' (" + //
                "'URI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: uriKey
                "'DATA' TEXT," + // 1: data
                "'LAST_MODIFIED' INTEGER);"); // 2: lastModified
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'movie_request'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MovieRequest entity) {
        // Clearing first makes a null field come out as SQL NULL instead of a value from an
        // earlier binding.
        stmt.clearBindings();

        String uriKey = entity.getUriKey();
        // A null uriKey leaves index 1 NULL, which the NOT NULL primary key rejects on insert.
        if (uriKey != null) {
            stmt.bindString(1, uriKey);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }

        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(3, lastModified);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL key as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MovieRequest readEntity(Cursor cursor, int offset) {
        MovieRequest entity = new MovieRequest( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uriKey
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // data
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // lastModified
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MovieRequest entity, int offset) {
        entity.setUriKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // isNull is checked before getLong so that a NULL lastModified stays null instead of
        // becoming whatever getLong returns for NULL.
        entity.setLastModified(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(MovieRequest entity, long rowId) {
        // rowId is not used: the text uriKey is the key and is returned as is.
        return entity.getUriKey();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(MovieRequest entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getUriKey();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
