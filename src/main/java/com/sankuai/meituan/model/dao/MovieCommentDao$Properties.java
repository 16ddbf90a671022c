package com.sankuai.meituan.model.dao;

import a.a.a.q;

/**
 * Properties of entity MovieComment.<br/>
 * Can be used for referencing column names.
 */
public class MovieCommentDao$Properties {

    /**
     * No property is flagged as primary key, matching the keyless table. Id is a plain column
     * despite its name.
     */
    public final static q Id = new q(0, long.class, "id", false, "ID");
    public final static q CommentId = new q(1, long.class, "commentId", false, "COMMENT_ID");
    public final static q MovieId = new q(2, long.class, "movieId", false, "MOVIE_ID");
    public final static q Nick = new q(3, String.class, "nick", false, "NICK");
    public final static q Content = new q(4, String.class, "content", false, "CONTENT");
    public final static q Time = new q(5, String.class, "time", false, "TIME");
    /**
     * Score is typed float here, while the column is REAL.
     */
    public final static q Score = new q(6, float.class, "score", false, "SCORE");
    public final static q Reply = new q(7, int.class, "reply", false, "REPLY");
    public final static q Approve = new q(8, int.class, "approve", false, "APPROVE");
    public final static q Oppose = new q(9, int.class, "oppose", false, "OPPOSE");
    public final static q CommentStatus = new q(10, int.class, "commentStatus", false, "COMMENT_STATUS");


}
