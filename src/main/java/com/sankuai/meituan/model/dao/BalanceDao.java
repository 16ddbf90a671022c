/*
 * Maps Balance objects to rows of the balance table for greenDAO. createTable and dropTable manage
 * the table, bindValues writes an entity into an insert or update statement, and the two
 * readEntity methods rebuild one from a cursor row. The table has no primary key, so the key type
 * is Void and each key method returns null. Column order in the SQL, the Properties indices, bind
 * positions and cursor offsets must stay in step.
 */
package com.sankuai.meituan.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

public class BalanceDao extends AbstractDao<Balance, Void> {

    public static final String TABLENAME = "balance";

    /**
     * Properties of entity Balance.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index: bindValues binds the field at index plus one,
         * and the readers fetch it at offset plus index.
         */
        public final static Property Detail = new Property(0, String.class, "detail", false, "DETAIL");
        public final static Property Value = new Property(1, Double.class, "value", false, "VALUE");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property Withdrawid = new Property(4, Long.class, "withdrawid", false, "WITHDRAWID");
    };


    public BalanceDao(DaoConfig config) {
        super(config);
    }
    
    public BalanceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, execSQL throws if it does.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'balance' (" + //
                "'DETAIL' TEXT," + // 0: detail
                "'VALUE' REAL," + // 1: value
                "'TIME' TEXT," + // 2: time
                "'STATUS' TEXT," + // 3: status
                "'WITHDRAWID' INTEGER);"); // 4: withdrawid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'balance'";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Balance entity) {
        // Parameters left unbound are NULL, so clearing first makes each null field store NULL
        // instead of a value left from an earlier bind on the same statement.
        stmt.clearBindings();
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(1, detail);
        }
 
        Double value = entity.getValue();
        if (value != null) {
            stmt.bindDouble(2, value);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(3, time);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        Long withdrawid = entity.getWithdrawid();
        if (withdrawid != null) {
            stmt.bindLong(5, withdrawid);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }     

    /** @inheritdoc */
    @Override
    public Balance readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's fields begin; each field is read at
        // offset plus its Properties index, and NULL columns become null rather than 0.
        Balance entity = new Balance( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // detail
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // value
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // withdrawid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Balance entity, int offset) {
        // Overwrites every field of the given object, setting a field to null where its column is
        // NULL.
        entity.setDetail(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWithdrawid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Balance entity, long rowId) {
        // The generated row id is not kept, since Balance has no key field to receive it.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Balance entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
