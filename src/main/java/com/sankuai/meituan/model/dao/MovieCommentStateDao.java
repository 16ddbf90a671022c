/*
 * Maps MovieCommentState objects to the movie_comment_state table with greenDAO, keyed by movieId.
 * bindValues writes the three primitive fields into a statement, and readKey and the two
 * readEntity methods read them back by column offset. MOVIE_ID is an INTEGER PRIMARY KEY, so
 * SQLite uses it as the row id, which updateKeyAfterInsert copies back into the entity after an
 * insert.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class MovieCommentStateDao extends AbstractDao<MovieCommentState, Long> {

    public static final String TABLENAME = "movie_comment_state";

    /**
     * Properties of entity MovieCommentState.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {

        public final static Property MovieId = new Property(0, long.class, "movieId", true, "MOVIE_ID");
        public final static Property TotalCount = new Property(1, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property LastModified = new Property(2, long.class, "lastModified", false, "LAST_MODIFIED");


    }

    public MovieCommentStateDao(DaoConfig config) {
        super(config);
    }

    public MovieCommentStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring MOVIE_ID as INTEGER PRIMARY KEY makes it the table's rowid. Because bindValues
        // always binds a value, SQLite never picks one itself, and an entity left at movieId 0 is
        // stored under 0.
        db.execSQL("CREATE TABLE " + constraint + "'movie_comment_state' (" + //
                "'MOVIE_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: movieId
                "'TOTAL_COUNT' INTEGER NOT NULL ," + // 1: totalCount
                "'LAST_MODIFIED' INTEGER NOT NULL );"); // 2: lastModified
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'movie_comment_state'";
        db.execSQL(sql);
    }
    
    @Override
    protected void bindValues(SQLiteStatement stmt, MovieCommentState entity) {
        stmt.clearBindings();
 
        // All three fields are primitives, so every index is bound and none is left NULL; the int
        // totalCount widens to long.
        stmt.bindLong(1, entity.getMovieId());
        stmt.bindLong(2, entity.getTotalCount());
        stmt.bindLong(3, entity.getLastModified());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MovieCommentState readEntity(Cursor cursor, int offset) {
        MovieCommentState entity = new MovieCommentState( //
            cursor.getLong(offset + 0), // movieId
            cursor.getInt(offset + 1), // totalCount
            cursor.getLong(offset + 2) // lastModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MovieCommentState entity, int offset) {
        entity.setMovieId(cursor.getLong(offset + 0));
        entity.setTotalCount(cursor.getInt(offset + 1));
        entity.setLastModified(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MovieCommentState entity, long rowId) {
        // Because MOVIE_ID is the rowid, rowId equals the movieId just bound; for example,
        // inserting movieId 42 yields rowId 42. Setting it therefore changes nothing for that
        // insert but keeps the entity and its key in step.
        entity.setMovieId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MovieCommentState entity) {
        if(entity != null) {
            // The primitive movieId is boxed into a Long; only a null entity yields a null key.
            return entity.getMovieId();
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
