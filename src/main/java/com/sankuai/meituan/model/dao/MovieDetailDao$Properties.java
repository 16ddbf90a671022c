package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity MovieDetail.<br/>
 * Can be used for referencing column names.
 */
public class MovieDetailDao$Properties {

    /**
     * Only Id is flagged as primary key. Ordinals 0 to 17 follow the createTable order, and bind
     * indexes are ordinal plus one.
     */
    public final static Property Id = new Property(0, long.class, "id", true, "ID");
    public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    public final static Property Img = new Property(2, String.class, "img", false, "IMG");
    /**
     * Score is double here, unlike the float score of MovieComment.
     */
    public final static Property Score = new Property(3, double.class, "score", false, "SCORE");
    public final static Property Start = new Property(4, String.class, "start", false, "START");
    public final static Property Director = new Property(5, String.class, "director", false, "DIRECTOR");
    public final static Property Stars = new Property(6, String.class, "stars", false, "STARS");
    public final static Property Src = new Property(7, String.class, "src", false, "SRC");
    public final static Property Category = new Property(8, String.class, "category", false, "CATEGORY");
    public final static Property Scm = new Property(9, String.class, "scm", false, "SCM");
    /**
     * Late is typed boolean although its column is INTEGER. It is stored as 1 or 0 and read as
     * nonzero.
     */
    public final static Property Late = new Property(10, boolean.class, "late", false, "LATE");
    public final static Property Version = new Property(11, String.class, "version", false, "VERSION");
    public final static Property Length = new Property(12, long.class, "length", false, "LENGTH");
    public final static Property WishCount = new Property(13, int.class, "wishCount", false, "WISH_COUNT");
    public final static Property ScoreNum = new Property(14, long.class, "scoreNum", false, "SCORE_NUM");
    public final static Property Story = new Property(15, String.class, "story", false, "STORY");
    public final static Property LastModified = new Property(16, long.class, "lastModified", false, "LAST_MODIFIED");
    public final static Property Time = new Property(17, String.class, "time", false, "TIME");


}
