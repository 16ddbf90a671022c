/*
 * Maps HotelPoiRequest entities to the hotel_poi_request SQLite table through greenDAO's
 * AbstractDao, keyed by the text uriKey. createTable and dropTable manage the schema, and
 * bindValues writes an entity's four fields into a statement. readKey and the two readEntity
 * methods turn a cursor row back into a key or an entity. Every column except URI_KEY may be NULL,
 * so each field is bound or read behind a null check. The column order uriKey, poiIds, extras,
 * lastModified must match across the Properties ordinals, the CREATE TABLE text, the bind indices
 * and the cursor offsets.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class HotelPoiRequestDao extends AbstractDao<HotelPoiRequest, String> {

    public static final String TABLENAME = "hotel_poi_request";

    /**
     * Properties of entity HotelPoiRequest.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {

        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position, so UriKey at 0 is read at offset + 0 and
         * bound at index 1.
         */
        public final static Property UriKey = new Property(0, String.class, "uriKey", true, "URI_KEY");
        public final static Property PoiIds = new Property(1, String.class, "poiIds", false, "POI_IDS");
        public final static Property Extras = new Property(2, String.class, "extras", false, "EXTRAS");
        public final static Property LastModified = new Property(3, Long.class, "lastModified", false, "LAST_MODIFIED");


    }

    public HotelPoiRequestDao(DaoConfig config) {
        super(config);
    }

    public HotelPoiRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'hotel_poi_request' (" + //
                "'URI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: uriKey
                "'POI_IDS' TEXT," + // 1: poiIds
                "'EXTRAS' TEXT," + // 2: extras
                "'LAST_MODIFIED' INTEGER);"); // 3: lastModified
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'hotel_poi_request'";
        db.execSQL(sql);
    }


    @Override
    protected void bindValues(SQLiteStatement stmt, HotelPoiRequest entity) {
        // Clearing first means a field skipped below because it is null is bound as SQL NULL,
        // instead of keeping a value left on the statement by an earlier entity.
        stmt.clearBindings();

        String uriKey = entity.getUriKey();
        // Bind indices are 1-based, one more than the property ordinal. A null uriKey stays
        // unbound and so NULL, which the NOT NULL primary key rejects.
        if (uriKey != null) {
            stmt.bindString(1, uriKey);
        }

        String poiIds = entity.getPoiIds();
        if (poiIds != null) {
            stmt.bindString(2, poiIds);
        }

        String extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(3, extras);
        }

        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(4, lastModified);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public HotelPoiRequest readEntity(Cursor cursor, int offset) {
        HotelPoiRequest entity = new HotelPoiRequest( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uriKey
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // poiIds
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // extras
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // lastModified
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, HotelPoiRequest entity, int offset) {
        entity.setUriKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPoiIds(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExtras(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastModified(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(HotelPoiRequest entity, long rowId) {
        // The key is text, so SQLite's numeric rowId is not the key; the existing uriKey is
        // returned and the entity is left unchanged.
        return entity.getUriKey();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(HotelPoiRequest entity) {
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
