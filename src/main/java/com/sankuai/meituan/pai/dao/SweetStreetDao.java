/*
 * Maps the SweetStreet entity to the SWEET_STREET SQLite table for greenDAO's AbstractDao, which
 * drives the insert, load, update and delete flow. The table has fourteen columns, and the same
 * column order has to hold in the Properties ordinals, the CREATE TABLE text, the bind positions
 * and the cursor offsets. On write, bindValues copies entity fields into a prepared statement. On
 * read, readEntity builds or refills an entity from a cursor row. After an insert,
 * updateKeyAfterInsert copies the new row id back into the entity.
 */
package com.sankuai.meituan.pai.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SweetStreetDao extends AbstractDao<SweetStreet, Long> {
    public static final String TABLENAME = "SWEET_STREET";

    /**
     * Each ordinal is the column's offset within a row as read by readEntity, and its bind
     * position is that ordinal plus one: for example, Lng is ordinal 6, read at offset+6 and bound
     * at position 7.
     */
    public static class Properties {
        public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
        public static final Property Taskid = new Property(1, Integer.TYPE, "taskid", false, "TASKID");
        public static final Property StreetName = new Property(2, String.class, "streetName", false, "STREET_NAME");
        public static final Property Path = new Property(3, String.class, "path", false, "PATH");
        public static final Property Time = new Property(4, Long.TYPE, "time", false, "TIME");
        public static final Property NotFrontImage = new Property(5, Integer.TYPE, "notFrontImage", false, "NOT_FRONT_IMAGE");
        public static final Property Lng = new Property(6, Double.TYPE, "lng", false, "LNG");
        public static final Property Lat = new Property(7, Double.TYPE, "lat", false, "LAT");
        public static final Property PoiName = new Property(8, String.class, "poiName", false, "POI_NAME");
        public static final Property IsEdit = new Property(9, Integer.TYPE, "isEdit", false, "IS_EDIT");
        public static final Property Order = new Property(10, Long.TYPE, "order", false, "ORDER");
        public static final Property BizStatusJson = new Property(11, String.class, "bizStatusJson", false, "BIZ_STATUS_JSON");
        public static final Property PriceListJson = new Property(12, String.class, "PriceListJson", false, "PRICE_LIST_JSON");
        public static final Property Thumbnail = new Property(13, String.class, "thumbnail", false, "THUMBNAIL");
    }

    public SweetStreetDao(DaoConfig config) {
        super(config);
    }

    public SweetStreetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true this runs CREATE TABLE IF NOT EXISTS "SWEET_STREET" (...). Every
     * identifier is double-quoted, so the ORDER column, an SQL keyword, still parses. The five
     * TEXT columns without NOT NULL are exactly the ones bindValues skips when the field is null.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL(new StringBuilder().append("CREATE TABLE ").append(constraint).append("\"SWEET_STREET\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"TASKID\" INTEGER NOT NULL ,\"STREET_NAME\" TEXT,\"PATH\" TEXT NOT NULL ,\"TIME\" INTEGER NOT NULL ,\"NOT_FRONT_IMAGE\" INTEGER NOT NULL ,\"LNG\" REAL NOT NULL ,\"LAT\" REAL NOT NULL ,\"POI_NAME\" TEXT,\"IS_EDIT\" INTEGER NOT NULL ,\"ORDER\" INTEGER NOT NULL ,\"BIZ_STATUS_JSON\" TEXT,\"PRICE_LIST_JSON\" TEXT,\"THUMBNAIL\" TEXT);").toString());
    }

    /**
     * With ifExists false, dropping a table that does not exist makes execSQL fail rather than do
     * nothing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL(new StringBuilder().append("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("\"SWEET_STREET\"").toString());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SweetStreet entity) {
        // The statement is reused across entities, so clearing comes first. A skipped nullable
        // field then binds as SQL NULL instead of keeping the value from the previous entity.
        stmt.clearBindings();
        Long _id = entity.get_id();
        // A null id leaves position 1 as NULL, so SQLite picks a new AUTOINCREMENT key on insert.
        if (_id != null) {
            stmt.bindLong(1, _id.longValue());
        }
        stmt.bindLong(2, (long) entity.getTaskid());
        String streetName = entity.getStreetName();
        if (streetName != null) {
            stmt.bindString(3, streetName);
        }
        // Path is bound without a null check, matching its NOT NULL column, so callers must set it
        // before saving.
        stmt.bindString(4, entity.getPath());
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, (long) entity.getNotFrontImage());
        stmt.bindDouble(7, entity.getLng());
        stmt.bindDouble(8, entity.getLat());
        String poiName = entity.getPoiName();
        if (poiName != null) {
            stmt.bindString(9, poiName);
        }
        stmt.bindLong(10, (long) entity.getIsEdit());
        stmt.bindLong(11, entity.getOrder());
        String bizStatusJson = entity.getBizStatusJson();
        if (bizStatusJson != null) {
            stmt.bindString(12, bizStatusJson);
        }
        String priceListJson = entity.getPriceListJson();
        if (priceListJson != null) {
            stmt.bindString(13, priceListJson);
        }
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(14, thumbnail);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SweetStreet entity) {
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id.longValue());
        }
        stmt.bindLong(2, (long) entity.getTaskid());
        String streetName = entity.getStreetName();
        if (streetName != null) {
            stmt.bindString(3, streetName);
        }
        stmt.bindString(4, entity.getPath());
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, (long) entity.getNotFrontImage());
        stmt.bindDouble(7, entity.getLng());
        stmt.bindDouble(8, entity.getLat());
        String poiName = entity.getPoiName();
        if (poiName != null) {
            stmt.bindString(9, poiName);
        }
        stmt.bindLong(10, (long) entity.getIsEdit());
        stmt.bindLong(11, entity.getOrder());
        String bizStatusJson = entity.getBizStatusJson();
        if (bizStatusJson != null) {
            stmt.bindString(12, bizStatusJson);
        }
        String priceListJson = entity.getPriceListJson();
        if (priceListJson != null) {
            stmt.bindString(13, priceListJson);
        }
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(14, thumbnail);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key lives at offset+0; a NULL there means the row has no id yet and yields null.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public SweetStreet readEntity(Cursor cursor, int offset) {
        // Offset lets the row start at a later cursor column; with offset 0, thumbnail is column
        // 13. Constructor arguments follow the ordinal order. Only the id and the five nullable
        // TEXT columns are checked with isNull; the others are read straight into primitives or as
        // a non-null path.
        SweetStreet entity = new SweetStreet(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.getInt(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.getString(offset + 3), cursor.getLong(offset + 4), cursor.getInt(offset + 5), cursor.getDouble(offset + 6), cursor.getDouble(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.getInt(offset + 9), cursor.getLong(offset + 10), cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SweetStreet entity, int offset) {
        // Thumbnail starts as null and is only replaced when column 13 is not NULL, which gives
        // the same result as the ternaries used for the other nullable columns.
        String thumbnail = null;
        entity.set_id(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setTaskid(cursor.getInt(offset + 1));
        entity.setStreetName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setNotFrontImage(cursor.getInt(offset + 5));
        entity.setLng(cursor.getDouble(offset + 6));
        entity.setLat(cursor.getDouble(offset + 7));
        entity.setPoiName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsEdit(cursor.getInt(offset + 9));
        entity.setOrder(cursor.getLong(offset + 10));
        entity.setBizStatusJson(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPriceListJson(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        if (!cursor.isNull(offset + 13)) {
            thumbnail = cursor.getString(offset + 13);
        }
        entity.setThumbnail(thumbnail);
    }

    @Override
    protected final Long updateKeyAfterInsert(SweetStreet entity, long rowId) {
        entity.set_id(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(SweetStreet entity) {
        if (entity != null) {
            return entity.get_id();
        }
        return null;
    }

    @Override
    public boolean hasKey(SweetStreet entity) {
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
