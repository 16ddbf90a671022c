/*
 * Plain mutable holder for a movie id, a total count and a last-modified value, stored as one row
 * of movie_comment_state by MovieCommentStateDao.
 */
package com.sankuai.meituan.model.dao;

public class MovieCommentState {

    private long movieId;
    private int totalCount;
    private long lastModified;

    /**
     * The no-argument constructor leaves all three fields at 0.
     */
    public MovieCommentState() {
    }

    /**
     * Only the id is set; totalCount and lastModified start at 0.
     */
    public MovieCommentState(long movieId) {
        this.movieId = movieId;
    }

    public MovieCommentState(long movieId, int totalCount, long lastModified) {
        this.movieId = movieId;
        this.totalCount = totalCount;
        this.lastModified = lastModified;
    }

    public long getMovieId() {
        return this.movieId;
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
