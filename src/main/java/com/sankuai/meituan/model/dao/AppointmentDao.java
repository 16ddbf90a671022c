/*
 * Maps Appointment entities to and from the SQLite table appointment through the greenDAO
 * AbstractDao base class, keyed by a Long aptId. Properties, createTable, bindValues and both
 * readEntity methods all rely on the same fifteen-column order, from APT_ID at position 0 to
 * COMMENT at position 14. Writes go through bindValues and reads go through readKey and readEntity
 * at a cursor offset. After an insert, updateKeyAfterInsert copies the new row id back into the
 * entity. Adding or moving a column means changing all of these places together.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table appointment.
 */
public class AppointmentDao extends AbstractDao<Appointment, Long> {

    public static final String TABLENAME = "appointment";

    /**
     * Properties of entity Appointment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the property ordinal and must equal the column position in
         * createTable and the cursor index used by readEntity; the true flag marks aptId as the
         * primary key.
         */
        public final static Property AptId = new Property(0, Long.class, "aptId", true, "APT_ID");
        public final static Property HotelId = new Property(1, Long.class, "hotelId", false, "HOTEL_ID");
        public final static Property AptType = new Property(2, Integer.class, "aptType", false, "APT_TYPE");
        public final static Property SourceId = new Property(3, String.class, "sourceId", false, "SOURCE_ID");
        public final static Property OrderId = new Property(4, String.class, "orderId", false, "ORDER_ID");
        public final static Property Days = new Property(5, Integer.class, "days", false, "DAYS");
        public final static Property RoomType = new Property(6, String.class, "roomType", false, "ROOM_TYPE");
        public final static Property RoomName = new Property(7, String.class, "roomName", false, "ROOM_NAME");
        public final static Property RoomCount = new Property(8, Integer.class, "roomCount", false, "ROOM_COUNT");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property UserName = new Property(10, String.class, "userName", false, "USER_NAME");
        public final static Property Phone = new Property(11, String.class, "phone", false, "PHONE");
        public final static Property CheckinTime = new Property(12, Long.class, "checkinTime", false, "CHECKIN_TIME");
        public final static Property CheckoutTime = new Property(13, Long.class, "checkoutTime", false, "CHECKOUT_TIME");
        public final static Property Comment = new Property(14, String.class, "comment", false, "COMMENT");
    }


    /**
     * Builds a DAO from the config alone, without a session.
     */
    public AppointmentDao(DaoConfig config) {
        super(config);
    }

    /**
     * Also hands the DaoSession to the base class.
     */
    public AppointmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // APT_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the row id,
        // so inserting with a null aptId lets SQLite assign one. Names are single-quoted, and
        // every other column allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "'appointment' (" +
                "'APT_ID' INTEGER PRIMARY KEY ," + // 0: aptId
                "'HOTEL_ID' INTEGER," + // 1: hotelId
                "'APT_TYPE' INTEGER," + // 2: aptType
                "'SOURCE_ID' TEXT," + // 3: sourceId
                "'ORDER_ID' TEXT," + // 4: orderId
                "'DAYS' INTEGER," + // 5: days
                "'ROOM_TYPE' TEXT," + // 6: roomType
                "'ROOM_NAME' TEXT," + // 7: roomName
                "'ROOM_COUNT' INTEGER," + // 8: roomCount
                "'STATUS' INTEGER," + // 9: status
                "'USER_NAME' TEXT," + // 10: userName
                "'PHONE' TEXT," + // 11: phone
                "'CHECKIN_TIME' INTEGER," + // 12: checkinTime
                "'CHECKOUT_TIME' INTEGER," + // 13: checkoutTime
                "'COMMENT' TEXT);"); // 14: comment
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true it is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'appointment'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Appointment entity) {
        // Clearing first matters because each null field below is skipped rather than bound. If
        // the statement is reused, a skipped position would otherwise keep a value bound by an
        // earlier call instead of becoming NULL.
        stmt.clearBindings();

        // Statement parameters are 1-based, so each one is the property ordinal plus one: aptId,
        // ordinal 0, binds at 1, and comment, ordinal 14, binds at 15.
        Long aptId = entity.getAptId();
        if (aptId != null) {
            stmt.bindLong(1, aptId);
        }

        Long hotelId = entity.getHotelId();
        if (hotelId != null) {
            stmt.bindLong(2, hotelId);
        }

        // Integer fields are widened to long for bindLong; the column type is INTEGER either way.
        Integer aptType = entity.getAptType();
        if (aptType != null) {
            stmt.bindLong(3, aptType);
        }

        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(4, sourceId);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(5, orderId);
        }

        Integer days = entity.getDays();
        if (days != null) {
            stmt.bindLong(6, days);
        }

        String roomType = entity.getRoomType();
        if (roomType != null) {
            stmt.bindString(7, roomType);
        }

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(8, roomName);
        }

        Integer roomCount = entity.getRoomCount();
        if (roomCount != null) {
            stmt.bindLong(9, roomCount);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(11, userName);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(12, phone);
        }

        Long checkinTime = entity.getCheckinTime();
        if (checkinTime != null) {
            stmt.bindLong(13, checkinTime);
        }

        Long checkoutTime = entity.getCheckoutTime();
        if (checkoutTime != null) {
            stmt.bindLong(14, checkoutTime);
        }

        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(15, comment);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull first so that a NULL APT_ID becomes a null key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, Appointment entity, int offset) {
        // Fills an existing entity in place. The offset is where this entity's fifteen columns
        // start in the cursor row, so with offset 3, hotelId is read from index 4 and comment from
        // index 17.
        entity.setAptId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHotelId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAptType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSourceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrderId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDays(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRoomType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRoomName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRoomCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setUserName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhone(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCheckinTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCheckoutTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setComment(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    public Appointment readEntity(Cursor cursor, int offset) {
        // Uses the same column order as the overload above, but passes the values straight to the
        // fifteen-argument Appointment constructor, whose parameter order must match.
        Appointment entity = new Appointment(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // aptId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // hotelId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // aptType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sourceId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // orderId
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // days
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // roomType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // roomName
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // roomCount
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userName
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // checkinTime
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // checkoutTime
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // comment
        );
        return entity;
    }

    @Override
    protected Long updateKeyAfterInsert(Appointment entity, long rowId) {
        // Copies the SQLite row id into aptId so that an entity inserted with a null key carries
        // its assigned id afterward; for example, rowId 42 sets aptId to 42 and returns 42.
        entity.setAptId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Appointment entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getAptId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be updated.
        return true;
    }

}
