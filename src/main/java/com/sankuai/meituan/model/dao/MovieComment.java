/*
 * Holds one movie comment row in eleven fields: three long ids, three Strings, a float score and
 * four int values. They are set by one positional constructor and read and changed through plain
 * accessors. Every field that is not a String is a primitive, so none of those can be null.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity of table MovieComment, the columns that MovieCommentDao reads and binds, in its column order.
 */
public class MovieComment {

    /**
     * id is a primitive long, so an entity built without a real id holds 0 rather than null.
     */
    private long id;
    private long commentId;
    private long movieId;
    private String nick;
    private String content;
    private String time;
    /**
     * score is kept as given, and no range is enforced.
     */
    private float score;
    private int reply;
    private int approve;
    private int oppose;
    private int commentStatus;

    /**
     * The three long ids lead the arguments, so commentId and movieId can be swapped without a
     * compile error. Likewise reply, approve, oppose and commentStatus are four ints in a row, all
     * bound by position only.
     */
    public MovieComment(long id, long commentId, long movieId, String nick, String content, String time, float score, int reply, int approve, int oppose, int commentStatus) {
        this.id = id;
        this.commentId = commentId;
        this.movieId = movieId;
        this.nick = nick;
        this.content = content;
        this.time = time;
        this.score = score;
        this.reply = reply;
        this.approve = approve;
        this.oppose = oppose;
        this.commentStatus = commentStatus;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getMovieId() {
        return movieId;
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getApprove() {
        return approve;
    }

    public void setApprove(int approve) {
        this.approve = approve;
    }

    public int getOppose() {
        return oppose;
    }

    public void setOppose(int oppose) {
        this.oppose = oppose;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }
}
