/*
 * Mutable holder for one comment attached to a POI: ids for the comment, POI, user and deal, text
 * fields for the comment, reply, titles and URLs, and numeric score, level and flag values. It has
 * only constructors, getters and setters, with no validation, parsing or equality logic, so two
 * instances with the same id are still different objects. Times are kept as plain strings exactly
 * as given. Reference-typed fields start as null until set, and the primitive growthlevel starts
 * at 0.
 */
package com.sankuai.meituan.model.dao;

public class PoiComment
{
    private String bizreply;
    private String comment;
    private Long dealid;
    private String dealtitle;
    private String dealurl;
    private String doyeniconurl;
    /**
     * Kept as a String, so any formatting or parsing of the time is left to callers.
     */
    private String feedbacktime;
    /**
     * Primitive int, so it is 0 when never set and can never be null, unlike the Integer fields
     * score and isdoyen.
     */
    private int growthlevel;
    /**
     * Nullable Long. It is null when built with the no-argument constructor.
     */
    private Long id;
    /**
     * Integer rather than int, so a caller can tell "not given" (null) apart from 0.
     */
    private Integer isdoyen;
    private Long poiid;
    private String phrase;
    private String picinfo;
    private Integer score;
    private String scoretext;
    private String replytime;
    private Long userid;
    private String username;
    
    /**
     * Leaves every reference field null and growthlevel at 0.
     */
    public PoiComment()
    {
    }
    
    /**
     * Sets only id; every other field keeps its default.
     */
    public PoiComment( Long id )
    {
        this.id = id;
    }
    
    /**
     * The parameters are not in field-declaration order: id comes first, then poiid, picinfo,
     * replytime, userid and so on, with dealid last. Many neighbouring parameters are Strings, so
     * callers that pass values by position must follow this exact order, because a swap still
     * compiles.
     */
    public PoiComment( Long id, Long poiid, String picinfo, String replytime, Long userid, String bizreply, String dealurl, String comment, String scoretext, String username, String dealtitle, String feedbacktime, int growthlevel, Integer score, String phrase, Integer isdoyen, String doyeniconurl, Long dealid )
    {
        this.id = id;
        this.poiid = poiid;
        this.picinfo = picinfo;
        this.replytime = replytime;
        this.userid = userid;
        this.bizreply = bizreply;
        this.dealurl = dealurl;
        this.comment = comment;
        this.scoretext = scoretext;
        this.username = username;
        this.dealtitle = dealtitle;
        this.feedbacktime = feedbacktime;
        this.growthlevel = growthlevel;
        this.score = score;
        this.phrase = phrase;
        this.isdoyen = isdoyen;
        this.doyeniconurl = doyeniconurl;
        this.dealid = dealid;
    }
    
    public String getBizreply()
    {
        return this.bizreply;
    }
    
    public String getComment()
    {
        return this.comment;
    }
    
    public Long getDealid()
    {
        return this.dealid;
    }
    
    public String getDealtitle()
    {
        return this.dealtitle;
    }
    
    public String getDealurl()
    {
        return this.dealurl;
    }
    
    public String getDoyeniconurl()
    {
        return this.doyeniconurl;
    }
    
    public String getFeedbacktime()
    {
        return this.feedbacktime;
    }
    
    public int getGrowthlevel()
    {
        return this.growthlevel;
    }
    
    public Long getId()
    {
        return this.id;
    }
    
    public Integer getIsdoyen()
    {
        return this.isdoyen;
    }
    
    public Long getPoiid()
    {
        return this.poiid;
    }
    
    public String getPhrase()
    {
        return this.phrase;
    }
    
    public String getPicinfo()
    {
        return this.picinfo;
    }
    
    public Integer getScore()
    {
        return this.score;
    }
    
    public String getScoretext()
    {
        return this.scoretext;
    }
    
    public String getReplytime()
    {
        return this.replytime;
    }
    
    public Long getUserid()
    {
        return this.userid;
    }
    
    public String getUsername()
    {
        return this.username;
    }
    
    public void setBizreply( String bizreply )
    {
        this.bizreply = bizreply;
    }
    
    public void setComment( String comment )
    {
        this.comment = comment;
    }
    
    public void setDealid( Long dealid )
    {
        this.dealid = dealid;
    }
    
    public void setDealtitle( String dealtitle )
    {
        this.dealtitle = dealtitle;
    }
    
    public void setDealurl( String dealurl )
    {
        this.dealurl = dealurl;
    }
    
    public void setDoyeniconurl( String doyeniconurl )
    {
        this.doyeniconurl = doyeniconurl;
    }
    
    public void setFeedbacktime( String feedbacktime )
    {
        this.feedbacktime = feedbacktime;
    }
    
    /**
     * Takes an int, so no null can be stored here, whereas setScore and setIsdoyen accept null.
     */
    public void setGrowthlevel( int growthlevel )
    {
        this.growthlevel = growthlevel;
    }
    
    public void setId( Long id )
    {
        this.id = id;
    }
    
    public void setIsdoyen( Integer isdoyen )
    {
        this.isdoyen = isdoyen;
    }
    
    public void setPoiid( Long poiid )
    {
        this.poiid = poiid;
    }
    
    public void setPhrase( String phrase )
    {
        this.phrase = phrase;
    }
    
    public void setPicinfo( String picinfo )
    {
        this.picinfo = picinfo;
    }
    
    public void setScore( Integer score )
    {
        this.score = score;
    }
    
    public void setScoretext( String scoretext )
    {
        this.scoretext = scoretext;
    }
    
    public void setReplytime( String replytime )
    {
        this.replytime = replytime;
    }
    
    public void setUserid( Long userid )
    {
        this.userid = userid;
    }
    
    public void setUsername( String username )
    {
        this.username = username;
    }
}
