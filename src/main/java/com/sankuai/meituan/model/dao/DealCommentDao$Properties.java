package com.sankuai.meituan.model.dao;

import de.greenrobot.dao.Property;

/**
 * There is one static entry per deal_comment column. The first number is the cursor column index
 * used by readEntity, which is the bind index minus one. The last string must match the column
 * name in createTable. Every entry passes false, and createTable declares no PRIMARY KEY.
 */
public class DealCommentDao$Properties {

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
        // These Boolean entries map to INTEGER columns holding 1, 0 or NULL.
        IsHighQuality = new Property(12, Boolean.class, "isHighQuality", false, "IS_HIGH_QUALITY");
        IsQuick = new Property(13, Boolean.class, "isQuick", false, "IS_QUICK");
        Shopname = new Property(14, String.class, "shopname", false, "SHOPNAME");
        Phrase = new Property(15, String.class, "phrase", false, "PHRASE");
    }
}
