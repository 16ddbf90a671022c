/*
 * Stores one row per hotel id, holding a text field of deal ids and a Long modification value. It
 * uses the same greenDAO hooks as the hotel DAO: bindValues fills three slots, and the readEntity
 * pair reads three cursor columns starting at offset. The key is the hotel id, stored in the
 * column named id.
 */
package com.sankuai.model.hotel.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "HOTEL_GROUP_RELATION".
*/
public class HotelGroupRelationDao extends AbstractDao<HotelGroupRelation, Long> {

    /**
     * The table name is upper case while its column names are lower case; each must match the
     * quoted names in createTable and dropTable exactly.
     */
    public static final String TABLENAME = "HOTEL_GROUP_RELATION";

    public static class Properties {

        /**
         * The hotelId field lives in column id, which as INTEGER PRIMARY KEY is SQLite's row id; a
         * relation inserted without a hotelId gets an automatically chosen number as its hotel id.
         */
        public final static Property HotelId = new Property(0, Long.class, "hotelId", true, "id");
        public final static Property DealIds = new Property(1, String.class, "dealIds", false, "deal_ids");
        public final static Property LastModify = new Property(2, Long.class, "lastModify", false, "last_modified");
    };

    public HotelGroupRelationDao(DaoConfig config) {
        super(config);
    }
    
    public HotelGroupRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Three columns in ordinal order; with ifNotExists true an existing table is kept as it
        // is, and with false execSQL throws on an existing table.
        db.execSQL("CREATE TABLE " + constraint + "'HOTEL_GROUP_RELATION' (" +
                "'id' INTEGER PRIMARY KEY ," + // 0: hotelId
                "'deal_ids' TEXT," + // 1: dealIds
                "'last_modified' INTEGER);"); // 2: lastModify
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HOTEL_GROUP_RELATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HotelGroupRelation entity) {
        // Clears the old bindings so that a null dealIds is stored as NULL rather than as the
        // previous entity's string.
        stmt.clearBindings();
 
        Long hotelId = entity.getHotelId();
        if (hotelId != null) {
            stmt.bindLong(1, hotelId);
        }
 
        String dealIds = entity.getDealIds();
        if (dealIds != null) {
            stmt.bindString(2, dealIds);
        }
 
        // The entity field is lastModify while the column is last_modified. Only this slot and
        // Properties connect the two names.
        Long lastModify = entity.getLastModify();
        if (lastModify != null) {
            stmt.bindLong(3, lastModify);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the hotel id from column offset + 0; a NULL column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HotelGroupRelation readEntity(Cursor cursor, int offset) {
        HotelGroupRelation entity = new HotelGroupRelation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // hotelId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dealIds
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // lastModify
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HotelGroupRelation entity, int offset) {
        entity.setHotelId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDealIds(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastModify(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HotelGroupRelation entity, long rowId) {
        // Stores the row id as the hotel id; for a row inserted with hotelId 7 the row id is also
        // 7, so nothing changes.
        entity.setHotelId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HotelGroupRelation entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getHotelId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
