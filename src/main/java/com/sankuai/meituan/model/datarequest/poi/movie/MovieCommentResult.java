/*
 * Holds the comments for a movie: a total, my own comment, and separate hot and recent lists. It
 * is Serializable, so its field types take part in Java serialization.
 */
package com.sankuai.meituan.model.datarequest.poi.movie;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.dao.MovieComment;

import java.io.Serializable;
import java.util.List;

@JsonBean
public class MovieCommentResult implements Serializable {

    /**
     * Explicitly starts at 0, which is the same as the int default.
     */
    private int total = 0;

    private MovieComment myComment;

    private List<MovieComment> hotComments;

    private List<MovieComment> recentComments;


    /**
     * A public no-argument constructor that leaves every field at its default.
     */
    public MovieCommentResult() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public MovieComment getMyComment() {
        return myComment;
    }

    public void setMyComment(MovieComment myComment) {
        this.myComment = myComment;
    }

    public List<MovieComment> getHotComments() {
        return hotComments;
    }

    public void setHotComments(List<MovieComment> hotComments) {
        this.hotComments = hotComments;
    }

    public List<MovieComment> getRecentComments() {
        return recentComments;
    }

    public void setRecentComments(List<MovieComment> recentComments) {
        this.recentComments = recentComments;
    }
}
