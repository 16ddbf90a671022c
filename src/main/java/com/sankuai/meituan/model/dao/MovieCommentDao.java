/*
 * Maps MovieComment entities to the movie_comment table with greenDAO, using Void as the key type:
 * the table declares no primary key, and ID is an ordinary column. bindValues writes all eleven
 * fields in column order, and the two readEntity methods read them back at the same offsets, into
 * either a new object or an existing one. Every column is NOT NULL, so values are bound and read
 * without null checks. With no key, readKey, updateKeyAfterInsert and getKey all return null, so
 * the base DAO has no key by which to look up or track a row.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class MovieCommentDao extends AbstractDao<MovieComment, Void> {

    public static final String TABLENAME = "movie_comment";

    /**
     * Properties of entity MovieComment.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {

        /**
         * The primary-key flag is false for every property here, including Id, matching the
         * schema's lack of a PRIMARY KEY clause. Ordinals 0 to 10 give the cursor offsets, and
         * each ordinal plus one gives the bind index.
         */
        public final static Property Id = new Property(0, long.class, "id", false, "ID");
        public final static Property CommentId = new Property(1, long.class, "commentId", false, "COMMENT_ID");
        public final static Property MovieId = new Property(2, long.class, "movieId", false, "MOVIE_ID");
        public final static Property Nick = new Property(3, String.class, "nick", false, "NICK");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
        public final static Property Score = new Property(6, float.class, "score", false, "SCORE");
        public final static Property Reply = new Property(7, int.class, "reply", false, "REPLY");
        public final static Property Approve = new Property(8, int.class, "approve", false, "APPROVE");
        public final static Property Oppose = new Property(9, int.class, "oppose", false, "OPPOSE");
        public final static Property CommentStatus = new Property(10, int.class, "commentStatus", false, "COMMENT_STATUS");


    }

    public MovieCommentDao(DaoConfig config) {
        super(config);
    }

    public MovieCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Without a primary key or unique constraint, inserting the same comment twice stores two
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "'movie_comment' (" + //
                "'ID' INTEGER NOT NULL ," + // 0: id
                "'COMMENT_ID' INTEGER NOT NULL ," + // 1: commentId
                "'MOVIE_ID' INTEGER NOT NULL ," + // 2: movieId
                "'NICK' TEXT NOT NULL ," + // 3: nick
                "'CONTENT' TEXT NOT NULL ," + // 4: content
                "'TIME' TEXT NOT NULL ," + // 5: time
                "'SCORE' REAL NOT NULL ," + // 6: score
                "'REPLY' INTEGER NOT NULL ," + // 7: reply
                "'APPROVE' INTEGER NOT NULL ," + // 8: approve
                "'OPPOSE' INTEGER NOT NULL ," + // 9: oppose
                "'COMMENT_STATUS' INTEGER NOT NULL );"); // 10: commentStatus
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'movie_comment'";
        db.execSQL(sql);
    }


    @Override
    protected void bindValues(SQLiteStatement stmt, MovieComment entity) {
        // Clearing first removes values bound by a previous entity on a reused statement, though
        // here every index from 1 to 11 is bound again.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCommentId());
        stmt.bindLong(3, entity.getMovieId());
        // bindString throws IllegalArgumentException on null, so nick, content and time must be
        // set before an insert; the NOT NULL columns would refuse them anyway.
        stmt.bindString(4, entity.getNick());
        stmt.bindString(5, entity.getContent());
        stmt.bindString(6, entity.getTime());
        // The float score widens to double for binding, is stored in a REAL column and is read
        // back with getFloat.
        stmt.bindDouble(7, entity.getScore());
        stmt.bindLong(8, entity.getReply());
        stmt.bindLong(9, entity.getApprove());
        stmt.bindLong(10, entity.getOppose());
        stmt.bindLong(11, entity.getCommentStatus());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MovieComment readEntity(Cursor cursor, int offset) {
        // Columns are read without isNull checks because the schema forbids NULL in all of them.
        MovieComment entity = new MovieComment( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // commentId
            cursor.getLong(offset + 2), // movieId
            cursor.getString(offset + 3), // nick
            cursor.getString(offset + 4), // content
            cursor.getString(offset + 5), // time
            cursor.getFloat(offset + 6), // score
            cursor.getInt(offset + 7), // reply
            cursor.getInt(offset + 8), // approve
            cursor.getInt(offset + 9), // oppose
            cursor.getInt(offset + 10) // commentStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MovieComment entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setCommentId(cursor.getLong(offset + 1));
        entity.setMovieId(cursor.getLong(offset + 2));
        entity.setNick(cursor.getString(offset + 3));
        entity.setContent(cursor.getString(offset + 4));
        entity.setTime(cursor.getString(offset + 5));
        entity.setScore(cursor.getFloat(offset + 6));
        entity.setReply(cursor.getInt(offset + 7));
        entity.setApprove(cursor.getInt(offset + 8));
        entity.setOppose(cursor.getInt(offset + 9));
        entity.setCommentStatus(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(MovieComment entity, long rowId) {
        // rowId is ignored because there is no key field to fill in.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MovieComment entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    

}
