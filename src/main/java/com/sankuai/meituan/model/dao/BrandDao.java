/*
 * Maps Brand objects to rows of the brand table for greenDAO, with brandId as a Long primary key.
 * bindValues fills a statement from an entity, the two readEntity methods rebuild an entity from a
 * cursor row, and readKey, getKey and updateKeyAfterInsert handle the key. Nullable fields are
 * bound only when set, while the three primitive fields are always bound and their columns are NOT
 * NULL. Column order in the SQL, the Properties indices, bind positions and cursor offsets must
 * agree.
 */
package com.sankuai.meituan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

public class BrandDao extends AbstractDao<Brand, Long> {

    public static final String TABLENAME = "brand";

    /**
     * Properties of entity Brand.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key; index 0 means bind position 1 and cursor column
         * offset plus 0.
         */
        public final static Property BrandId = new Property(0, Long.class, "brandId", true, "BRAND_ID");
        public final static Property BrandName = new Property(1, String.class, "brandName", false, "BRAND_NAME");
        public final static Property BrandLogo = new Property(2, String.class, "brandLogo", false, "BRAND_LOGO");
        public final static Property BrandStory = new Property(3, String.class, "brandStory", false, "BRAND_STORY");
        /**
         * Primitive types here line up with the NOT NULL columns, since an int or float has no
         * null to store.
         */
        public final static Property PoiCounts = new Property(4, int.class, "poiCounts", false, "POI_COUNTS");
        public final static Property AvgScore = new Property(5, float.class, "avgScore", false, "AVG_SCORE");
        public final static Property MarkNumbers = new Property(6, int.class, "markNumbers", false, "MARK_NUMBERS");
        public final static Property FeatureMenus = new Property(7, String.class, "featureMenus", false, "FEATURE_MENUS");
    };


    public BrandDao(DaoConfig config) {
        super(config);
    }
    
    public BrandDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the table's rowid, so a row inserted with a
        // NULL id gets a new id from the database.
        db.execSQL("CREATE TABLE " + constraint + "'brand' (" + //
                "'BRAND_ID' INTEGER PRIMARY KEY ," + // 0: brandId
                "'BRAND_NAME' TEXT," + // 1: brandName
                "'BRAND_LOGO' TEXT," + // 2: brandLogo
                "'BRAND_STORY' TEXT," + // 3: brandStory
                "'POI_COUNTS' INTEGER NOT NULL ," + // 4: poiCounts
                "'AVG_SCORE' REAL NOT NULL ," + // 5: avgScore
                "'MARK_NUMBERS' INTEGER NOT NULL ," + // 6: markNumbers
                "'FEATURE_MENUS' TEXT);"); // 7: featureMenus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'brand'";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Brand entity) {
        // Clearing leaves each parameter NULL, so a null brandId is inserted as NULL and the
        // database chooses the id.
        stmt.clearBindings();
 
        Long brandId = entity.getBrandId();
        if (brandId != null) {
            stmt.bindLong(1, brandId);
        }
 
        String brandName = entity.getBrandName();
        if (brandName != null) {
            stmt.bindString(2, brandName);
        }
 
        String brandLogo = entity.getBrandLogo();
        if (brandLogo != null) {
            stmt.bindString(3, brandLogo);
        }
 
        String brandStory = entity.getBrandStory();
        if (brandStory != null) {
            stmt.bindString(4, brandStory);
        }
        // Bound without a null check, matching the int and float types in Properties and the NOT
        // NULL columns.
        stmt.bindLong(5, entity.getPoiCounts());
        stmt.bindDouble(6, entity.getAvgScore());
        stmt.bindLong(7, entity.getMarkNumbers());
 
        String featureMenus = entity.getFeatureMenus();
        if (featureMenus != null) {
            stmt.bindString(8, featureMenus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL, otherwise the id in the first column of this
        // entity's part of the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }     

    /** @inheritdoc */
    @Override
    public Brand readEntity(Cursor cursor, int offset) {
        // The three NOT NULL columns are read without an isNull check because the table cannot
        // hold NULL there.
        Brand entity = new Brand( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // brandId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // brandName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // brandLogo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // brandStory
            cursor.getInt(offset + 4), // poiCounts
            cursor.getFloat(offset + 5), // avgScore
            cursor.getInt(offset + 6), // markNumbers
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // featureMenus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Brand entity, int offset) {
        entity.setBrandId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBrandName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBrandLogo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBrandStory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPoiCounts(cursor.getInt(offset + 4));
        entity.setAvgScore(cursor.getFloat(offset + 5));
        entity.setMarkNumbers(cursor.getInt(offset + 6));
        entity.setFeatureMenus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Brand entity, long rowId) {
        // Writes the database row id into the entity so it matches its new row. For example, a
        // brand inserted with a null id and stored as row 12 ends with brandId 12, and 12 is
        // returned as the key.
        entity.setBrandId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Brand entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getBrandId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
