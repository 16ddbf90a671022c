/*
 * Plain data holder for a single deal comment: ids, the commenter's name, growth level and score,
 * the comment and business reply texts with their times, picture info, quality and quick flags, a
 * shop name and a phrase. It has no logic beyond getters and setters. Every field uses a wrapper
 * type, so any of them can be null, which is the state left by the no-argument constructor.
 */
package com.sankuai.meituan.model.dao;

public class DealComment {

    private Long id;
    private Long did;
    private Integer userid;
    private String username;
    private Integer growthlevel;
    private Integer score;
    private String scoretext;
    private String comment;
    /**
     * Feedback and reply times are kept as Strings, not parsed dates.
     */
    private String feedbacktime;
    private String bizreply;
    private String replytime;
    private String picinfo;
    /**
     * Boolean wrappers hold three states: true, false, and null when never assigned.
     */
    private Boolean isHighQuality;
    private Boolean isQuick;
    private String shopname;
    private String phrase;

    /**
     * Leaves every field null; values then come from the setters.
     */
    public DealComment() {
    }

    /**
     * Arguments are assigned in declaration order, from id to phrase. Many neighbouring parameters
     * share a type, such as the run of six Strings from scoretext to picinfo, so swapping two of
     * them still compiles without error.
     */
    public DealComment(Long id, Long did, Integer userid, String username, Integer growthlevel, Integer score, String scoretext, String comment, String feedbacktime, String bizreply, String replytime, String picinfo, Boolean isHighQuality, Boolean isQuick, String shopname, String phrase) {
        this.id = id;
        this.did = did;
        this.userid = userid;
        this.username = username;
        this.growthlevel = growthlevel;
        this.score = score;
        this.scoretext = scoretext;
        this.comment = comment;
        this.feedbacktime = feedbacktime;
        this.bizreply = bizreply;
        this.replytime = replytime;
        this.picinfo = picinfo;
        this.isHighQuality = isHighQuality;
        this.isQuick = isQuick;
        this.shopname = shopname;
        this.phrase = phrase;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDid() {
        return did;
    }

    public void setDid(Long did) {
        this.did = did;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getGrowthlevel() {
        return growthlevel;
    }

    public void setGrowthlevel(Integer growthlevel) {
        this.growthlevel = growthlevel;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getScoretext() {
        return scoretext;
    }

    public void setScoretext(String scoretext) {
        this.scoretext = scoretext;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFeedbacktime() {
        return feedbacktime;
    }

    public void setFeedbacktime(String feedbacktime) {
        this.feedbacktime = feedbacktime;
    }

    public String getBizreply() {
        return bizreply;
    }

    public void setBizreply(String bizreply) {
        this.bizreply = bizreply;
    }

    public String getReplytime() {
        return replytime;
    }

    public void setReplytime(String replytime) {
        this.replytime = replytime;
    }

    public String getPicinfo() {
        return picinfo;
    }

    public void setPicinfo(String picinfo) {
        this.picinfo = picinfo;
    }

    /**
     * The field's is prefix is kept, giving getIsHighQuality and getIsQuick. These return the
     * Boolean object, which may be null, so unboxing it directly can throw.
     */
    public Boolean getIsHighQuality() {
        return isHighQuality;
    }

    public void setIsHighQuality(Boolean isHighQuality) {
        this.isHighQuality = isHighQuality;
    }

    public Boolean getIsQuick() {
        return isQuick;
    }

    public void setIsQuick(Boolean isQuick) {
        this.isQuick = isQuick;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

}
