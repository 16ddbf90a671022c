/*
 * Maps MovieDetail entities to the movieDetail table with greenDAO, keyed by the numeric id. The
 * eighteen columns mix nullable TEXT fields with NOT NULL numeric and boolean fields, and
 * bindValues, readEntity and the schema all follow that split: strings get a null check, while
 * primitives are always written and read directly. Property ordinals, CREATE TABLE order, bind
 * indices (ordinal plus one) and cursor offsets (offset plus ordinal) must stay aligned, so adding
 * or moving a column means changing all four together. After an insert, the SQLite row id is
 * written back into the entity's id.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class MovieDetailDao extends AbstractDao<MovieDetail, Long> {

    /**
     * Unlike the other table names here, this one is camel case, and createTable and dropTable
     * repeat it as a literal instead of using this constant.
     */
    public static final String TABLENAME = "movieDetail";

    /**
     * Properties of entity MovieDetail.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {

        /**
         * Id is the only property flagged as primary key; Late is a Java boolean kept in an
         * INTEGER column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Img = new Property(2, String.class, "img", false, "IMG");
        public final static Property Score = new Property(3, double.class, "score", false, "SCORE");
        public final static Property Start = new Property(4, String.class, "start", false, "START");
        public final static Property Director = new Property(5, String.class, "director", false, "DIRECTOR");
        public final static Property Stars = new Property(6, String.class, "stars", false, "STARS");
        public final static Property Src = new Property(7, String.class, "src", false, "SRC");
        public final static Property Category = new Property(8, String.class, "category", false, "CATEGORY");
        public final static Property Scm = new Property(9, String.class, "scm", false, "SCM");
        public final static Property Late = new Property(10, boolean.class, "late", false, "LATE");
        public final static Property Version = new Property(11, String.class, "version", false, "VERSION");
        public final static Property Length = new Property(12, long.class, "length", false, "LENGTH");
        public final static Property WishCount = new Property(13, int.class, "wishCount", false, "WISH_COUNT");
        public final static Property ScoreNum = new Property(14, long.class, "scoreNum", false, "SCORE_NUM");
        public final static Property Story = new Property(15, String.class, "story", false, "STORY");
        public final static Property LastModified = new Property(16, long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property Time = new Property(17, String.class, "time", false, "TIME");


    }

    public MovieDetailDao(DaoConfig config) {
        super(config);
    }

    public MovieDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID as INTEGER PRIMARY KEY is SQLite's rowid alias, which is why updateKeyAfterInsert can
        // take rowId as the id.
        db.execSQL("CREATE TABLE " + constraint + "'movieDetail' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'IMG' TEXT," + // 2: img
                "'SCORE' REAL NOT NULL ," + // 3: score
                "'START' TEXT," + // 4: start
                "'DIRECTOR' TEXT," + // 5: director
                "'STARS' TEXT," + // 6: stars
                "'SRC' TEXT," + // 7: src
                "'CATEGORY' TEXT," + // 8: category
                "'SCM' TEXT," + // 9: scm
                "'LATE' INTEGER NOT NULL ," + // 10: late
                "'VERSION' TEXT," + // 11: version
                "'LENGTH' INTEGER NOT NULL ," + // 12: length
                "'WISH_COUNT' INTEGER NOT NULL ," + // 13: wishCount
                "'SCORE_NUM' INTEGER NOT NULL ," + // 14: scoreNum
                "'STORY' TEXT," + // 15: story
                "'LAST_MODIFIED' INTEGER NOT NULL ," + // 16: lastModified
                "'TIME' TEXT);"); // 17: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'movieDetail'";
        db.execSQL(sql);
    }


    @Override
    protected void bindValues(SQLiteStatement stmt, MovieDetail entity) {
        // Clearing matters here because eleven string fields may be skipped when null; without it,
        // a skipped index would keep the previous entity's string on a reused statement.
        stmt.clearBindings();

        // id is always bound, so SQLite uses the given value rather than assigning one; an entity
        // whose id was never set is stored as ID 0.
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(3, img);
        }
        // Primitive fields such as score have no null case and are bound unconditionally, matching
        // their NOT NULL columns.
        stmt.bindDouble(4, entity.getScore());

        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(5, start);
        }

        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(6, director);
        }

        String stars = entity.getStars();
        if (stars != null) {
            stmt.bindString(7, stars);
        }

        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(8, src);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(9, category);
        }

        String scm = entity.getScm();
        if (scm != null) {
            stmt.bindString(10, scm);
        }
        // The boolean is stored as 1 or 0; for example, late true becomes 1 at bind index 11, the
        // column at ordinal 10.
        stmt.bindLong(11, entity.getLate() ? 1L: 0L);

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(12, version);
        }
        stmt.bindLong(13, entity.getLength());
        stmt.bindLong(14, entity.getWishCount());
        stmt.bindLong(15, entity.getScoreNum());

        String story = entity.getStory();
        if (story != null) {
            stmt.bindString(16, story);
        }
        // lastModified is a primitive long here, so unlike in the two request tables it cannot be
        // NULL.
        stmt.bindLong(17, entity.getLastModified());

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(18, time);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // ID is NOT NULL, so the key is read without an isNull check and is always non-null.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MovieDetail readEntity(Cursor cursor, int offset) {
        // Only the TEXT columns can hold NULL, so only they are checked, and numeric columns are
        // read directly. late is rebuilt by treating any nonzero stored value as true.
        MovieDetail entity = new MovieDetail( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // img
                cursor.getDouble(offset + 3), // score
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // start
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // director
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // stars
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // src
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // category
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // scm
                cursor.getShort(offset + 10) != 0, // late
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // version
                cursor.getLong(offset + 12), // length
                cursor.getInt(offset + 13), // wishCount
                cursor.getLong(offset + 14), // scoreNum
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // story
                cursor.getLong(offset + 16), // lastModified
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // time
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MovieDetail entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset, including its id,
        // using the same null rules as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScore(cursor.getDouble(offset + 3));
        entity.setStart(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDirector(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStars(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSrc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCategory(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScm(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Same decoding as the constructor path: any nonzero value in LATE becomes true.
        entity.setLate(cursor.getShort(offset + 10) != 0);
        entity.setVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLength(cursor.getLong(offset + 12));
        entity.setWishCount(cursor.getInt(offset + 13));
        entity.setScoreNum(cursor.getLong(offset + 14));
        entity.setStory(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLastModified(cursor.getLong(offset + 16));
        entity.setTime(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(MovieDetail entity, long rowId) {
        // The rowid is the ID column, so this writes back the id just inserted; for example, id 7
        // gives rowId 7.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(MovieDetail entity) {
        if (entity != null) {
            // The primitive id is boxed; a null entity gives a null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


}
