/*
 * Maps DealComment objects to and from the keyless sixteen-column deal_comment SQLite table
 * through greenDAO's AbstractDao. createTable and dropTable manage the schema. bindValues copies
 * an entity's fields into a prepared statement, and the two readEntity overloads turn a cursor row
 * back into a new DealComment or write it into an existing one. Four numberings must stay in step:
 * the Properties ordinals, the CREATE TABLE column order, the 1-based bind positions and the
 * 0-based cursor offsets, so adding or moving a column means editing all four. With Void as the
 * key type and no primary-key column, readKey, getKey and updateKeyAfterInsert all return null.
 */
package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * The Void key type fits a table with no primary key, so every key this DAO reports is null.
 */
public class DealCommentDao extends AbstractDao<DealComment, Void> {

    /**
     * Must equal the table name quoted inside createTable and dropTable, which spell it out rather
     * than using this constant.
     */
    public static final String TABLENAME = "deal_comment";

    /**
     * Each Property gives the column's ordinal, Java type, field name, primary-key flag and SQL
     * column name. The ordinal is the cursor position read in readEntity (plus offset) and one
     * less than the bind index used in bindValues; for example, Score has ordinal 5 and binds at
     * 6.
     */
    public static class Properties {

        public static final Property Id;
        public static final Property Did;
        public static final Property Userid;
        public static final Property Username;
        public static final Property Growthlevel;
        public static final Property Score;
        public static final Property Scoretext;
        public static final Property Comment;
        public static final Property Feedbacktime;
        public static final Property Bizreply;
        public static final Property Replytime;
        public static final Property Picinfo;
        public static final Property IsHighQuality;
        public static final Property IsQuick;
        public static final Property Shopname;
        public static final Property Phrase;

        static {
            // Every primary-key flag here is false, so ID is an ordinary nullable column, not a
            // row key, and rows may repeat it.
            Id = new Property(0,Long.class,"id",false,"ID");
            Did = new Property(1,Long.class,"did",false,"DID");
            Userid = new Property(2, Integer.class, "userid", false, "USERID");
            Username = new Property(3, String.class, "username", false, "USERNAME");
            Growthlevel = new Property(4, Integer.class, "growthlevel", false, "GROWTHLEVEL");
            Score = new Property(5, Integer.class, "score", false, "SCORE");
            Scoretext = new Property(6, String.class, "scoretext", false, "SCORETEXT");
            Comment = new Property(7, String.class, "comment", false, "COMMENT");
            Feedbacktime = new Property(8, String.class, "feedbacktime", false, "FEEDBACKTIME");
            Bizreply = new Property(9, String.class, "bizreply", false, "BIZREPLY");
            Replytime = new Property(10, String.class, "replytime", false, "REPLYTIME");
            Picinfo = new Property(11, String.class, "picinfo", false, "PICINFO");
            // The two Boolean properties are stored in INTEGER columns holding 0 or 1, and their
            // column names use underscores where the field names use camel case.
            IsHighQuality = new Property(12, Boolean.class, "isHighQuality", false, "IS_HIGH_QUALITY");
            IsQuick = new Property(13, Boolean.class, "isQuick", false, "IS_QUICK");
            Shopname = new Property(14, String.class, "shopname", false, "SHOPNAME");
            Phrase = new Property(15, String.class, "phrase", false, "PHRASE");
        }
    }

    public DealCommentDao(DaoConfig config) {
        super(config);
    }

    public DealCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement gains IF NOT EXISTS, so calling it on a database that
     * already has the table does nothing instead of failing. No column has a constraint or PRIMARY
     * KEY, so any column may be NULL and duplicate rows are accepted.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'deal_comment' ("
                + "'ID' INTEGER,"
                + "'DID' INTEGER,"
                + "'USERID' INTEGER,"
                + "'USERNAME' TEXT,"
                + "'GROWTHLEVEL' INTEGER,"
                + "'SCORE' INTEGER,"
                + "'SCORETEXT' TEXT,"
                + "'COMMENT' TEXT,"
                + "'FEEDBACKTIME' TEXT,"
                + "'BIZREPLY' TEXT,"
                + "'REPLYTIME' TEXT,"
                + "'PICINFO' TEXT,"
                + "'IS_HIGH_QUALITY' INTEGER,"
                + "'IS_QUICK' INTEGER,"
                + "'SHOPNAME' TEXT,"
                + "'PHRASE' TEXT);");
    }

    /**
     * With ifExists true a missing table is not an error; with false, SQLite fails when the table
     * is absent.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'deal_comment'";
        db.execSQL(sql);
    }

    /**
     * clearBindings runs first because a null field is simply not bound. If the statement is
     * reused across entities, skipping the clear would leave the previous entity's value in that
     * slot instead of NULL. Bind positions are 1-based, one above each Property ordinal.
     */
    protected void bindValues(SQLiteStatement statement, DealComment entity) {

        statement.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            statement.bindLong(1, id);
        }
        Long did = entity.getDid();
        if (did != null) {
            statement.bindLong(2, did);
        }
        // Integer fields go through bindLong after intValue, widening to long, since
        // SQLiteStatement binds integers only as long.
        Integer userid = entity.getUserid();
        if (userid != null) {
            statement.bindLong(3, userid.intValue());
        }
        String username = entity.getUsername();
        if (username != null) {
            statement.bindString(4, username);
        }
        Integer growthlevel = entity.getGrowthlevel();
        if (growthlevel != null) {
            statement.bindLong(5, growthlevel.intValue());
        }
        Integer score = entity.getScore();
        if (score != null) {
            statement.bindLong(6, score.intValue());
        }
        String scoretext = entity.getScoretext();
        if (scoretext != null) {
            statement.bindString(7, scoretext);
        }
        String comment = entity.getComment();
        if (comment != null) {
            statement.bindString(8, comment);
        }
        String feedbacktime = entity.getFeedbacktime();
        if (feedbacktime != null) {
            statement.bindString(9, feedbacktime);
        }
        String bizreply = entity.getBizreply();
        if (bizreply != null) {
            statement.bindString(10, bizreply);
        }
        String replytime = entity.getReplytime();
        if (replytime != null) {
            statement.bindString(11, replytime);
        }
        String picinfo = entity.getPicinfo();
        if (picinfo != null) {
            statement.bindString(12, picinfo);
        }
        // Booleans are stored as 1 for true and 0 for false, and a null Boolean stays unbound, so
        // the column keeps three states: 1, 0 and NULL.
        Boolean isHighQuality = entity.getIsHighQuality();
        if (isHighQuality != null) {
            long highQualityValue;
            if (isHighQuality.booleanValue()) {
                highQualityValue = 1;
            } else {
                highQualityValue = 0;
            }
            statement.bindLong(13, highQualityValue);
        }
        Boolean isQuick = entity.getIsQuick();
        if (isQuick != null) {
            long quickValue;
            if (isQuick.booleanValue()) {
                quickValue = 1;
            } else {
                quickValue = 0;
            }
            statement.bindLong(14, quickValue);
        }
        String shopname = entity.getShopname();
        if (shopname != null) {
            statement.bindString(15, shopname);
        }
        String phrase = entity.getPhrase();
        if (phrase != null) {
            statement.bindString(16, phrase);
        }
    }

    /**
     * There is no key column to read, so the key is null whatever the cursor holds.
     */
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * Builds a new DealComment from the row, reading column ordinal n at cursor index n + offset.
     * The offset is nonzero when this entity's columns start partway into a wider row; for
     * example, offset 4 reads ID at 4 and PHRASE at 19. Each column is tested with isNull first,
     * so a NULL becomes a null field instead of the primitive default the cursor getters return.
     */
    public DealComment readEntity(Cursor cursor, int offset) {

        Long id;
        if (cursor.isNull(0 + offset)) {
            id = null;
        } else {
            id = Long.valueOf(cursor.getLong(0 + offset));
        }
        Long did;
        if (cursor.isNull(1 + offset)) {
            did = null;
        } else {
            did = Long.valueOf(cursor.getLong(1 + offset));
        }
        Integer userid;
        if (cursor.isNull(2 + offset)) {
            userid = null;
        } else {
            userid = Integer.valueOf(cursor.getInt(2 + offset));
        }
        String username;
        if (cursor.isNull(3 + offset)) {
            username = null;
        } else {
            username = cursor.getString(3 + offset);
        }
        Integer growthlevel;
        if (cursor.isNull(4 + offset)) {
            growthlevel = null;
        } else {
            growthlevel = Integer.valueOf(cursor.getInt(4 + offset));
        }
        Integer score;
        if (cursor.isNull(5 + offset)) {
            score = null;
        } else {
            score = Integer.valueOf(cursor.getInt(5 + offset));
        }
        String scoretext;
        if (cursor.isNull(6 + offset)) {
            scoretext = null;
        } else {
            scoretext = cursor.getString(6 + offset);
        }
        String comment;
        if (cursor.isNull(7 + offset)) {
            comment = null;
        } else {
            comment = cursor.getString(7 + offset);
        }
        String feedbacktime;
        if (cursor.isNull(8 + offset)) {
            feedbacktime = null;
        } else {
            feedbacktime = cursor.getString(8 + offset);
        }
        String bizreply;
        if (cursor.isNull(9 + offset)) {
            bizreply = null;
        } else {
            bizreply = cursor.getString(9 + offset);
        }
        String replytime;
        if (cursor.isNull(10 + offset)) {
            replytime = null;
        } else {
            replytime = cursor.getString(10 + offset);
        }
        String picinfo;
        if (cursor.isNull(11 + offset)) {
            picinfo = null;
        } else {
            picinfo = cursor.getString(11 + offset);
        }
        Boolean isHighQuality;
        if (cursor.isNull(12 + offset)) {
            isHighQuality = null;
        } else {
            // Any nonzero stored value reads as true: 1 gives true, 0 gives false, and a value
            // such as 2 also gives true.
            boolean highQualityValue = false;
            if (cursor.getShort(12 + offset) != 0) {
                highQualityValue = true;
            }
            isHighQuality = Boolean.valueOf(highQualityValue);
        }
        Boolean isQuick;
        if (cursor.isNull(13 + offset)) {
            isQuick = null;
        } else {
            boolean quickValue = false;
            if (cursor.getShort(13 + offset) != 0) {
                quickValue = true;
            }
            isQuick = Boolean.valueOf(quickValue);
        }
        String shopname;
        if (cursor.isNull(14 + offset)) {
            shopname = null;
        } else {
            shopname = cursor.getString(14 + offset);
        }
        String phrase;
        if (cursor.isNull(15 + offset)) {
            phrase = null;
        } else {
            phrase = cursor.getString(15 + offset);
        }
        // Arguments go in column order, and DealComment's constructor must take them in this same
        // order. Adjacent String arguments such as feedbacktime and bizreply would still compile
        // if swapped.
        return new DealComment(id, did, userid, username,
                growthlevel, score, scoretext, comment, feedbacktime, bizreply,
                replytime, picinfo, isHighQuality, isQuick, shopname, phrase);
    }

    /**
     * Fills an existing entity through its setters with the same column mapping as the other
     * overload, overwriting every field, with null wherever the column is NULL.
     */
    public void readEntity(Cursor cursor, DealComment entity, int offset) {
        // These locals supply the values used when a column is NULL or a flag is nonzero:
        // missingPicinfo stays null, phrase stays null unless its column has a value, and
        // trueValue stays true, so the results match the other readEntity overload.
        String missingPicinfo = null;
        String phrase = null;
        boolean trueValue = true;

        Long id;
        if (cursor.isNull(0 + offset)) {
            id = null;
        } else {
            id = Long.valueOf(cursor.getLong(0 + offset));
        }
        entity.setId(id);
        Long did;
        if (cursor.isNull(1 + offset)) {
            did = null;
        } else {
            did = Long.valueOf(cursor.getLong(1 + offset));
        }
        entity.setDid(did);
        Integer userid;
        if (cursor.isNull(2 + offset)) {
            userid = null;
        } else {
            userid = Integer.valueOf(cursor.getInt(2 + offset));
        }
        entity.setUserid(userid);
        String username;
        if (cursor.isNull(3 + offset)) {
            username = null;
        } else {
            username = cursor.getString(3 + offset);
        }
        entity.setUsername(username);
        Integer growthlevel;
        if (cursor.isNull(4 + offset)) {
            growthlevel = null;
        } else {
            growthlevel = Integer.valueOf(cursor.getInt(4 + offset));
        }
        entity.setGrowthlevel(growthlevel);
        Integer score;
        if (cursor.isNull(5 + offset)) {
            score = null;
        } else {
            score = Integer.valueOf(cursor.getInt(5 + offset));
        }
        entity.setScore(score);
        String scoretext;
        if (cursor.isNull(6 + offset)) {
            scoretext = null;
        } else {
            scoretext = cursor.getString(6 + offset);
        }
        entity.setScoretext(scoretext);
        String comment;
        if (cursor.isNull(7 + offset)) {
            comment = null;
        } else {
            comment = cursor.getString(7 + offset);
        }
        entity.setComment(comment);
        String feedbacktime;
        if (cursor.isNull(8 + offset)) {
            feedbacktime = null;
        } else {
            feedbacktime = cursor.getString(8 + offset);
        }
        entity.setFeedbacktime(feedbacktime);
        String bizreply;
        if (cursor.isNull(9 + offset)) {
            bizreply = null;
        } else {
            bizreply = cursor.getString(9 + offset);
        }
        entity.setBizreply(bizreply);
        String replytime;
        if (cursor.isNull(10 + offset)) {
            replytime = null;
        } else {
            replytime = cursor.getString(10 + offset);
        }
        entity.setReplytime(replytime);
        String picinfo = cursor.isNull(11 + offset) ? missingPicinfo : cursor.getString(11 + offset);
        entity.setPicinfo(picinfo);
        Boolean isHighQuality;
        if (cursor.isNull(12 + offset)) {
            isHighQuality = null;
        } else {
            boolean highQualityValue;
            if (cursor.getShort(12 + offset) != 0) {
                highQualityValue = trueValue;
            } else {
                highQualityValue = false;
            }
            isHighQuality = Boolean.valueOf(highQualityValue);
        }
        entity.setIsHighQuality(isHighQuality);
        Boolean isQuick;
        if (cursor.isNull(13 + offset)) {
            isQuick = null;
        } else {
            boolean quickValue;
            if (cursor.getShort(13 + offset) != 0) {
                quickValue = trueValue;
            } else {
                quickValue = false;
            }
            isQuick = Boolean.valueOf(quickValue);
        }
        entity.setIsQuick(isQuick);
        String shopname;
        if (cursor.isNull(14 + offset)) {
            shopname = null;
        } else {
            shopname = cursor.getString(14 + offset);
        }
        entity.setShopname(shopname);
        // phrase is assigned only when PHRASE is not NULL; otherwise it keeps its initial null, so
        // setPhrase still clears any earlier value on the entity.
        if (!cursor.isNull(15 + offset)) {
            phrase = cursor.getString(15 + offset);
        }
        entity.setPhrase(phrase);
    }

    /**
     * The inserted rowId is ignored and not copied into the entity's id, because id is not the
     * table's key; the returned key is null.
     */
    protected Void updateKeyAfterInsert(DealComment entity, long rowId) {
        return null;
    }

    /**
     * Returns null for every entity, including a null one, matching readKey.
     */
    public Void getKey(DealComment entity) {
        return null;
    }

    protected boolean isEntityUpdateable() {
        return true;
    }
}
