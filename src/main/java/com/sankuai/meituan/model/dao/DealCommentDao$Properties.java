package com.sankuai.meituan.model.dao;

import a.a.a.q;

/**
 * There is one static entry per deal_comment column. The first number is the cursor column index
 * used by readEntity, which is the bind index minus one. The last string must match the column
 * name in createTable. Every entry passes false, and createTable declares no PRIMARY KEY.
 */
public class DealCommentDao$Properties {

    public static final q Id;
    public static final q Did;
    public static final q Userid;
    public static final q Username;
    public static final q Growthlevel;
    public static final q Score;
    public static final q Scoretext;
    public static final q Comment;
    public static final q Feedbacktime;
    public static final q Bizreply;
    public static final q Replytime;
    public static final q Picinfo;
    public static final q IsHighQuality;
    public static final q IsQuick;
    public static final q Shopname;
    public static final q Phrase;

    static {
        Id = new q(0,Long.class,"id",false,"ID");
        Did = new q(1,Long.class,"did",false,"DID");
        Userid = new q(2, Integer.class, "userid", false, "USERID");
        Username = new q(3, String.class, "username", false, "USERNAME");
        Growthlevel = new q(4, Integer.class, "growthlevel", false, "GROWTHLEVEL");
        Score = new q(5, Integer.class, "score", false, "SCORE");
        Scoretext = new q(6, String.class, "scoretext", false, "SCORETEXT");
        Comment = new q(7, String.class, "comment", false, "COMMENT");
        Feedbacktime = new q(8, String.class, "feedbacktime", false, "FEEDBACKTIME");
        Bizreply = new q(9, String.class, "bizreply", false, "BIZREPLY");
        Replytime = new q(10, String.class, "replytime", false, "REPLYTIME");
        Picinfo = new q(11, String.class, "picinfo", false, "PICINFO");
        // These Boolean entries map to INTEGER columns holding 1, 0 or NULL.
        IsHighQuality = new q(12, Boolean.class, "isHighQuality", false, "IS_HIGH_QUALITY");
        IsQuick = new q(13, Boolean.class, "isQuick", false, "IS_QUICK");
        Shopname = new q(14, String.class, "shopname", false, "SHOPNAME");
        Phrase = new q(15, String.class, "phrase", false, "PHRASE");
    }
}
