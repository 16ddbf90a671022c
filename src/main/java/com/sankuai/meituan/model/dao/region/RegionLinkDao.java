/*
 * Maps RegionLink to REGION_LINK, a table of FROMID, TOID and LEVEL columns with no key. The key
 * type is Void, so readKey, getKey and updateKeyAfterInsert all return null. Links are therefore
 * never held in an identity scope or found by key. bindValues and readEntity move the three
 * columns in Properties order, binding at index n + 1 for column n.
 */
package com.sankuai.meituan.model.dao.region;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table REGION_LINK. The table has no key column, so a link carries no identity.
 */
public class RegionLinkDao extends AbstractDao<RegionLink, Void> {

    public static final String TABLENAME = "REGION_LINK";

    /**
     * Properties of entity RegionLink, in column order.
     */
    public static class Properties {
        /**
         * Each ordinal must match both the cursor column and the binding index minus one; false
         * marks these as non-key columns.
         */
        public final static Property Fromid = new Property(0, Long.class, "fromid", false, "FROMID");
        public final static Property Toid = new Property(1, Long.class, "toid", false, "TOID");
        public final static Property Level = new Property(2, Integer.class, "level", false, "LEVEL");
    }

    public RegionLinkDao(DaoConfig config) {
        super(config);
    }

    public RegionLinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With no primary key or uniqueness, the same link can be stored any number of times.
        db.execSQL("CREATE TABLE " + constraint + "'REGION_LINK' (" +
                "'FROMID' INTEGER," + // 0: fromid
                "'TOID' INTEGER," + // 1: toid
                "'LEVEL' INTEGER);"); // 2: level
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REGION_LINK'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RegionLink entity) {
        // Clears earlier bindings so that a null field is written as NULL, not as the last row's
        // value.
        stmt.clearBindings();
        Long fromid = entity.getFromid();
        if (fromid != null) {
            stmt.bindLong(1, fromid);
        }
        Long toid = entity.getToid();
        if (toid != null) {
            stmt.bindLong(2, toid);
        }
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(3, level);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so loading a link never checks or fills an identity scope and
        // builds a new object every time.
        return null;
    }

    @Override
    public RegionLink readEntity(Cursor cursor, int offset) {
        return new RegionLink(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // fromid
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // toid
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2)); // level
    }

    @Override
    public void readEntity(Cursor cursor, RegionLink entity, int offset) {
        entity.setFromid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLevel(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    /**
     * The SQLite row id is dropped and the entity is left unchanged, since it has no field to hold
     * a key.
     */
    @Override
    protected Void updateKeyAfterInsert(RegionLink entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(RegionLink entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Without a key, an existing link cannot be matched to its row, so it is marked as not
        // updateable.
        return false;
    }
}
