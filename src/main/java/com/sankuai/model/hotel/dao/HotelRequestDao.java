/*
 * Stores request records keyed by a String URI key, with the URI, a hotel ids text, a total and
 * three further values, through greenDAO's AbstractDao hooks. The key column is TEXT PRIMARY KEY
 * NOT NULL rather than an integer, so SQLite never supplies it and every entity must carry its
 * uriKey before it is inserted.
 */
package com.sankuai.model.hotel.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * The String type argument is the key type, so readKey, getKey and updateKeyAfterInsert all return
 * the uriKey string.
 */
public class HotelRequestDao extends AbstractDao<HotelRequest, String> {

    public static final String TABLENAME = "hotel_request";

    public static class Properties {

        /**
         * UriKey is the only primary-key property and the only one whose column is declared NOT
         * NULL.
         */
        public final static Property UriKey = new Property(0, String.class, "uriKey", true, "URI_KEY");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property HotelIds = new Property(2, String.class, "hotelIds", false, "HOTEL_IDS");
        /**
         * Total, Created and LastModified are Longs in INTEGER columns, bound and read as longs;
         * all other properties are Strings in TEXT columns.
         */
        public final static Property Total = new Property(3, Long.class, "total", false, "TOTAL");
        public final static Property Stid = new Property(4, String.class, "stid", false, "STID");
        public final static Property Created = new Property(5, Long.class, "created", false, "CREATED");
        public final static Property LastModified = new Property(6, Long.class, "lastModified", false, "LAST_MODIFIED");
    };

    public HotelRequestDao(DaoConfig config) {
        super(config);
    }

    public HotelRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A TEXT primary key is not an alias of the row id, so SQLite keeps a separate hidden row
        // id and the key has to come from the entity.
        db.execSQL("CREATE TABLE " + constraint + "'hotel_request' (" +
                "'URI_KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: uriKey
                "'URI' TEXT," + // 1: uri
                "'HOTEL_IDS' TEXT," + // 2: hotelIds
                "'TOTAL' INTEGER," + // 3: total
                "'STID' TEXT," + // 4: stid
                "'CREATED' INTEGER," + // 5: created
                "'LAST_MODIFIED' INTEGER);"); // 6: lastModified
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops every stored request; with ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'hotel_request'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HotelRequest entity) {
        // Clears earlier bindings so that this entity's null fields become NULL instead of keeping
        // values from the last entity bound.
        stmt.clearBindings();
 
        // A null uriKey leaves slot 1 NULL, which the NOT NULL key column rejects, so the insert
        // fails with a constraint error.
        String uriKey = entity.getUriKey();
        if (uriKey != null) {
            stmt.bindString(1, uriKey);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        String hotelIds = entity.getHotelIds();
        if (hotelIds != null) {
            stmt.bindString(3, hotelIds);
        }
 
        Long total = entity.getTotal();
        if (total != null) {
            stmt.bindLong(4, total);
        }
 
        String stid = entity.getStid();
        if (stid != null) {
            stmt.bindString(5, stid);
        }
 
        Long created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(6, created);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(7, lastModified);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key string from column offset + 0; a NULL column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HotelRequest readEntity(Cursor cursor, int offset) {
        // Builds a new request from seven columns starting at offset, in ordinal order; with
        // offset 0, lastModified comes from column 6.
        HotelRequest entity = new HotelRequest(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uriKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hotelIds
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // total
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // stid
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // created
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // lastModified
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HotelRequest entity, int offset) {
        // Overwrites all seven fields, nulls included, so nothing is kept from the entity's
        // earlier state.
        entity.setUriKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHotelIds(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotal(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreated(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLastModified(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(HotelRequest entity, long rowId) {
        // The key is the URI key, not the row id, so it stays as it is
        return entity.getUriKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HotelRequest entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUriKey();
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
