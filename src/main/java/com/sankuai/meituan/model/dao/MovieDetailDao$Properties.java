package com.sankuai.meituan.model.dao;

import a.a.a.q;

/**
 * Properties of entity MovieDetail.<br/>
 * Can be used for referencing column names.
 */
public class MovieDetailDao$Properties {

    /**
     * Only Id is flagged as primary key. Ordinals 0 to 17 follow the createTable order, and bind
     * indexes are ordinal plus one.
     */
    public final static q Id = new q(0, long.class, "id", true, "ID");
    public final static q Name = new q(1, String.class, "name", false, "NAME");
    public final static q Img = new q(2, String.class, "img", false, "IMG");
    /**
     * Score is double here, unlike the float score of MovieComment.
     */
    public final static q Score = new q(3, double.class, "score", false, "SCORE");
    public final static q Start = new q(4, String.class, "start", false, "START");
    public final static q Director = new q(5, String.class, "director", false, "DIRECTOR");
    public final static q Stars = new q(6, String.class, "stars", false, "STARS");
    public final static q Src = new q(7, String.class, "src", false, "SRC");
    public final static q Category = new q(8, String.class, "category", false, "CATEGORY");
    public final static q Scm = new q(9, String.class, "scm", false, "SCM");
    /**
     * Late is typed boolean although its column is INTEGER. It is stored as 1 or 0 and read as
     * nonzero.
     */
    public final static q Late = new q(10, boolean.class, "late", false, "LATE");
    public final static q Version = new q(11, String.class, "version", false, "VERSION");
    public final static q Length = new q(12, long.class, "length", false, "LENGTH");
    public final static q WishCount = new q(13, int.class, "wishCount", false, "WISH_COUNT");
    public final static q ScoreNum = new q(14, long.class, "scoreNum", false, "SCORE_NUM");
    public final static q Story = new q(15, String.class, "story", false, "STORY");
    public final static q LastModified = new q(16, long.class, "lastModified", false, "LAST_MODIFIED");
    public final static q Time = new q(17, String.class, "time", false, "TIME");


}
