/*
 * Maps RegionDef to the REGION_DEF table, keyed by ID. bindValues writes an entity into a
 * statement's three parameters. The readEntity methods build or refill an entity from a cursor at
 * a column offset. After an insert, updateKeyAfterInsert copies the new row id into the entity.
 * Binding indexes start at 1 and cursor columns start at offset + 0, so column n of Properties is
 * bound at n + 1.
 */
package com.sankuai.meituan.model.dao.region;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table REGION_DEF, keyed by the region's id.
 */
public class RegionDefDao extends AbstractDao<RegionDef, Long> {

    public static final String TABLENAME = "REGION_DEF";

    /**
     * Properties of entity RegionDef, in column order.
     */
    public static class Properties {
        /**
         * The ordinal 0 must match the cursor column offset + 0 and the binding index 1; true
         * marks this as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Level = new Property(2, Integer.class, "level", false, "LEVEL");
    }

    public RegionDefDao(DaoConfig config) {
        super(config);
    }

    public RegionDefDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so an insert that leaves ID
        // unbound gets a new id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'REGION_DEF' (" +
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'LEVEL' INTEGER);"); // 2: level
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REGION_DEF'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RegionDef entity) {
        // The statement is reused between rows. A null field skips its bind, and without this
        // clear it would keep the previous row's value instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Integer level = entity.getLevel();
        if (level != null) {
            // The Integer is widened to long, since SQLite binds integers as 64-bit.
            stmt.bindLong(3, level);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor row, which is 0 for a plain
        // query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RegionDef readEntity(Cursor cursor, int offset) {
        return new RegionDef(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)); // level
    }

    /**
     * Refills an existing object in place, which the identity scope uses to refresh a cached
     * entity.
     */
    @Override
    public void readEntity(Cursor cursor, RegionDef entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLevel(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(RegionDef entity, long rowId) {
        // Because ID is the rowid, the row id is the key. For example, an insert with id null that
        // returns row id 7 leaves the entity with id 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RegionDef entity) {
        // A null entity yields a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
