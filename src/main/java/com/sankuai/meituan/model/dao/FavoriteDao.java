/*
 * Persists Favorite objects in the two-column favorite SQLite table, whose DID column is both the
 * table's primary key and the DAO's Long key. bindValues writes did and slug to positions 1 and 2.
 * readKey and the readEntity overloads read them back from the cursor at offset and offset + 1.
 * updateKeyAfterInsert copies the row id SQLite assigned back into did, so entity and row share
 * one key.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class FavoriteDao extends AbstractDao<Favorite, Long> {

    public static final String TABLENAME = "favorite";

    public static class Properties {

        /**
         * Did is the only property flagged as primary key, matching the INTEGER PRIMARY KEY column
         * in createTable.
         */
        public static final Property Did = new Property(0, Long.class, "did", true, "DID");
        public static final Property Slug = new Property(1, String.class, "slug", false, "SLUG");
    }

    public FavoriteDao(DaoConfig config) {
        super(config);
    }

    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Declaring DID as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so a row inserted
     * with DID unbound gets a generated id.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'favorite' (" +
                "'DID' INTEGER PRIMARY KEY ," +
                "'SLUG' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'favorite'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement statement, Favorite favorite) {
        statement.clearBindings();
        Long did = favorite.getDid();
        // A null did is left unbound, which lets SQLite pick the key on insert.
        if (did != null) {
            statement.bindLong(1, did);
        }
        String slug = favorite.getSlug();
        if (slug != null)
            statement.bindString(2, slug);
    }

    public Long readKey(Cursor cursor, int offset) {
        Long did;
        if (cursor.isNull(offset + 0))
            did = null;
        else
            did = Long.valueOf(cursor.getLong(offset + 0));
        return did;
    }

    public Favorite readEntity(Cursor cursor, int offset) {
        Long did;
        if (cursor.isNull(offset + 0))
            did = null;
        else
            did = Long.valueOf(cursor.getLong(offset + 0));
        String slug;
        if (cursor.isNull(offset + 1))
            slug = null;
        else
            slug = cursor.getString(offset + 1);
        return  new Favorite(did, slug);
    }

    public void readEntity(Cursor cursor, Favorite favorite, int offset) {
        Long did;
        if (cursor.isNull(offset + 0))
            did = null;
        else
            did = Long.valueOf(cursor.getLong(offset + 0));
        favorite.setDid(did);
        String slug;
        if (cursor.isNull(offset + 1))
            slug = null;
        else
            slug = cursor.getString(offset + 1);
        favorite.setSlug(slug);
    }

    /**
     * After an insert with, say, rowId 42, did is set to 42 and 42 is returned as the key.
     */
    protected Long updateKeyAfterInsert(Favorite favorite, long rowId) {
        favorite.setDid(rowId);
        return rowId;
    }

    /**
     * A null favorite yields a null key rather than an exception.
     */
    public Long getKey(Favorite favorite) {
        if (favorite != null)
            return favorite.getDid();
        return null;
    }

    protected boolean isEntityUpdateable() {
        return true;
    }
}
