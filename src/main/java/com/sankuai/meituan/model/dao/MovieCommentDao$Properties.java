package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.Property;

/**
 * Properties of entity MovieComment.<br/>
 * Can be used for referencing column names.
 */
public class MovieCommentDao$Properties {

    /**
     * No property is flagged as primary key, matching the keyless table. Id is a plain column
     * despite its name.
     */
    public final static Property Id = new Property(0, long.class, "id", false, "ID");
    public final static Property CommentId = new Property(1, long.class, "commentId", false, "COMMENT_ID");
    public final static Property MovieId = new Property(2, long.class, "movieId", false, "MOVIE_ID");
    public final static Property Nick = new Property(3, String.class, "nick", false, "NICK");
    public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
    public final static Property Time = new Property(5, String.class, "time", false, "TIME");
    /**
     * Score is typed float here, while the column is REAL.
     */
    public final static Property Score = new Property(6, float.class, "score", false, "SCORE");
    public final static Property Reply = new Property(7, int.class, "reply", false, "REPLY");
    public final static Property Approve = new Property(8, int.class, "approve", false, "APPROVE");
    public final static Property Oppose = new Property(9, int.class, "oppose", false, "OPPOSE");
    public final static Property CommentStatus = new Property(10, int.class, "commentStatus", false, "COMMENT_STATUS");


}
