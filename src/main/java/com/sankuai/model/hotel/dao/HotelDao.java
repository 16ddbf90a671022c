/*
 * Persists hotel records in one SQLite table of 28 columns through greenDAO's AbstractDao, which
 * calls the hooks defined here. createTable and dropTable manage the schema, and bindValues copies
 * an entity into an insert or update statement. The readEntity pair and readKey turn a cursor row
 * back into an entity or its key, while updateKeyAfterInsert and getKey tie the entity to its Long
 * id. A null field is written as SQL NULL and read back as null, so nulls round-trip unchanged.
 * The ID column is an INTEGER PRIMARY KEY, so SQLite uses it as the row id and fills it in when an
 * entity is inserted without one.
 */
package com.sankuai.model.hotel.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Hotel entities to the "hotel" table, keyed by the Long id. The column order in createTable,
 * the bind indices in bindValues, the cursor offsets in both readEntity methods and the ordinals
 * in Properties must all agree. Adding or moving a column means changing all four.
 */
public class HotelDao extends AbstractDao<Hotel, Long> {

    /**
     * Must equal the name quoted literally in createTable and dropTable, which spell it out again
     * instead of using this constant; changing one without the others points queries at a table
     * that was never created.
     */
    public static final String TABLENAME = "hotel";

    /**
     * Query descriptors. Each one gives an ordinal, the Java type, the field name, whether it is
     * the key and the column name. The ordinal is the cursor index relative to offset and is one
     * less than the bind slot: Flag, ordinal 27, is bound at slot 28 and read at offset + 27.
     */
    public static class Properties {

        /**
         * Id is the only property marked as primary key (fourth argument true), and its ID column
         * is the one SQLite treats as the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property CityId = new Property(2, Integer.class, "cityId", false, "CITY_ID");
        public final static Property AreaId = new Property(3, Integer.class, "areaId", false, "AREA_ID");
        /**
         * BrandId is a Long, unlike CityId and AreaId, so it is read with getLong; changing its
         * type also means changing the reader calls in both readEntity methods.
         */
        public final static Property BrandId = new Property(4, Long.class, "brandId", false, "BRAND_ID");
        public final static Property Phone = new Property(5, String.class, "phone", false, "PHONE");
        /**
         * Lng and Lat are the only Double properties; they go to REAL columns and use bindDouble
         * and getDouble instead of the long and int accessors.
         */
        public final static Property Lng = new Property(6, Double.class, "lng", false, "LNG");
        public final static Property Lat = new Property(7, Double.class, "lat", false, "LAT");
        public final static Property ShowPrice = new Property(8, Integer.class, "showPrice", false, "SHOW_PRICE");
        public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
        public final static Property Price = new Property(10, Integer.class, "price", false, "PRICE");
        public final static Property HourPrice = new Property(11, Integer.class, "hourPrice", false, "HOUR_PRICE");
        public final static Property ShowHourPrice = new Property(12, Integer.class, "showHourPrice", false, "SHOW_HOUR_PRICE");
        public final static Property CommentScore = new Property(13, Integer.class, "commentScore", false, "COMMENT_SCORE");
        public final static Property CommentCount = new Property(14, Integer.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property Name = new Property(15, String.class, "name", false, "NAME");
        public final static Property GroupInfo = new Property(16, String.class, "groupInfo", false, "GROUP_INFO");
        public final static Property Images = new Property(17, String.class, "images", false, "IMAGES");
        public final static Property HasNobooking = new Property(18, Integer.class, "hasNobooking", false, "HAS_NOBOOKING");
        public final static Property Wifi = new Property(19, Integer.class, "wifi", false, "WIFI");
        public final static Property Broadband = new Property(20, Integer.class, "broadband", false, "BROADBAND");
        public final static Property Bath = new Property(21, Integer.class, "bath", false, "BATH");
        public final static Property Toiletries = new Property(22, Integer.class, "toiletries", false, "TOILETRIES");
        public final static Property Breakfast = new Property(23, Integer.class, "breakfast", false, "BREAKFAST");
        public final static Property Partner = new Property(24, Integer.class, "partner", false, "PARTNER");
        public final static Property Range = new Property(25, String.class, "range", false, "RANGE");
        public final static Property LastModified = new Property(26, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property Flag = new Property(27, Integer.class, "flag", false, "FLAG");
    };

    public HotelDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session on to the base class together with the config.
     */
    public HotelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is, so a changed column list is
        // not applied; with false, execSQL throws if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declares the columns in ordinal order. Integer and Long fields share INTEGER columns,
        // String fields use TEXT and the two Double fields use REAL.
        db.execSQL("CREATE TABLE " + constraint + "'hotel' (" +
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' INTEGER," + // 1: type
                "'CITY_ID' INTEGER," + // 2: cityId
                "'AREA_ID' INTEGER," + // 3: areaId
                "'BRAND_ID' INTEGER," + // 4: brandId
                "'PHONE' TEXT," + // 5: phone
                "'LNG' REAL," + // 6: lng
                "'LAT' REAL," + // 7: lat
                "'SHOW_PRICE' INTEGER," + // 8: showPrice
                "'ADDRESS' TEXT," + // 9: address
                "'PRICE' INTEGER," + // 10: price
                "'HOUR_PRICE' INTEGER," + // 11: hourPrice
                "'SHOW_HOUR_PRICE' INTEGER," + // 12: showHourPrice
                "'COMMENT_SCORE' INTEGER," + // 13: commentScore
                "'COMMENT_COUNT' INTEGER," + // 14: commentCount
                "'NAME' TEXT," + // 15: name
                "'GROUP_INFO' TEXT," + // 16: groupInfo
                "'IMAGES' TEXT," + // 17: images
                "'HAS_NOBOOKING' INTEGER," + // 18: hasNobooking
                "'WIFI' INTEGER," + // 19: wifi
                "'BROADBAND' INTEGER," + // 20: broadband
                "'BATH' INTEGER," + // 21: bath
                "'TOILETRIES' INTEGER," + // 22: toiletries
                "'BREAKFAST' INTEGER," + // 23: breakfast
                "'PARTNER' INTEGER," + // 24: partner
                "'RANGE' TEXT," + // 25: range
                "'LAST_MODIFIED' INTEGER," + // 26: lastModified
                "'FLAG' INTEGER);"); // 27: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw; either way all
        // stored hotel rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'hotel'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Hotel entity) {
        // Clears slots left over from the previous entity bound to this reused statement; without
        // it, a null field would keep the earlier entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        // Slot numbers are 1-based, one more than the Properties ordinal, so id at ordinal 0 goes
        // to slot 1. A null id leaves slot 1 NULL, and SQLite then picks the row id itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Integer fields are widened to long for bindLong: a type of 3 is bound as 3L and read
        // back with getInt.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        Integer cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(3, cityId);
        }
 
        Integer areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindLong(4, areaId);
        }
 
        Long brandId = entity.getBrandId();
        if (brandId != null) {
            stmt.bindLong(5, brandId);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(6, phone);
        }
 
        // A null lng leaves slot 7 NULL instead of storing 0.0, so an unknown coordinate stays
        // distinguishable from zero.
        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(7, lng);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(8, lat);
        }
 
        Integer showPrice = entity.getShowPrice();
        if (showPrice != null) {
            stmt.bindLong(9, showPrice);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
 
        Integer price = entity.getPrice();
        if (price != null) {
            stmt.bindLong(11, price);
        }
 
        Integer hourPrice = entity.getHourPrice();
        if (hourPrice != null) {
            stmt.bindLong(12, hourPrice);
        }
 
        Integer showHourPrice = entity.getShowHourPrice();
        if (showHourPrice != null) {
            stmt.bindLong(13, showHourPrice);
        }
 
        Integer commentScore = entity.getCommentScore();
        if (commentScore != null) {
            stmt.bindLong(14, commentScore);
        }
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(15, commentCount);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(16, name);
        }
 
        String groupInfo = entity.getGroupInfo();
        if (groupInfo != null) {
            stmt.bindString(17, groupInfo);
        }
 
        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(18, images);
        }
 
        Integer hasNobooking = entity.getHasNobooking();
        if (hasNobooking != null) {
            stmt.bindLong(19, hasNobooking);
        }
 
        Integer wifi = entity.getWifi();
        if (wifi != null) {
            stmt.bindLong(20, wifi);
        }
 
        Integer broadband = entity.getBroadband();
        if (broadband != null) {
            stmt.bindLong(21, broadband);
        }
 
        Integer bath = entity.getBath();
        if (bath != null) {
            stmt.bindLong(22, bath);
        }
 
        Integer toiletries = entity.getToiletries();
        if (toiletries != null) {
            stmt.bindLong(23, toiletries);
        }
 
        Integer breakfast = entity.getBreakfast();
        if (breakfast != null) {
            stmt.bindLong(24, breakfast);
        }
 
        Integer partner = entity.getPartner();
        if (partner != null) {
            stmt.bindLong(25, partner);
        }
 
        String range = entity.getRange();
        if (range != null) {
            stmt.bindString(26, range);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(27, lastModified);
        }
 
        // flag takes the last slot, 28, matching ordinal 27, so a new column would take slot 29
        // and ordinal 28.
        Integer flag = entity.getFlag();
        if (flag != null) {
            stmt.bindLong(28, flag);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key from this entity's first column, offset + 0, without building an
        // entity; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Hotel readEntity(Cursor cursor, int offset) {
        // Builds a new Hotel by passing all 28 values to the constructor in ordinal order. The
        // offset is where this entity's columns begin in the row: with offset 5, id comes from
        // column 5 and flag from column 32. Each NULL column becomes null, not 0.
        Hotel entity = new Hotel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // cityId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // areaId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // brandId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phone
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // lng
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // lat
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // showPrice
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // address
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // price
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // hourPrice
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // showHourPrice
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // commentScore
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // commentCount
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // name
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // groupInfo
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // images
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // hasNobooking
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // wifi
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // broadband
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // bath
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // toiletries
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // breakfast
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // partner
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // range
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // lastModified
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27) // flag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Hotel entity, int offset) {
        // Overwrites every field of an existing entity from the row, setting fields to null for
        // NULL columns, so no earlier value survives the call.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCityId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAreaId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBrandId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLng(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setLat(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setShowPrice(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPrice(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setHourPrice(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setShowHourPrice(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCommentScore(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCommentCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setGroupInfo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setImages(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setHasNobooking(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setWifi(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setBroadband(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setBath(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setToiletries(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setBreakfast(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setPartner(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setRange(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setLastModified(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setFlag(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Hotel entity, long rowId) {
        // Writes the row id returned by the insert into the entity, so an entity inserted with a
        // null id now carries its assigned key. When an id was supplied, the row id equals it
        // because ID aliases the row id: 1234 stays 1234.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Hotel entity) {
        // A null entity gives a null key instead of throwing; an entity whose id was never set
        // also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Hotel as mutable, which fits the setters that the second readEntity
        // and updateKeyAfterInsert call on it.
        return true;
    }
    
}
