/*
 * Holds three separate lists of movie details named first, second and third, plus a next flag. The
 * getters return the stored lists, which may be null.
 */
package com.sankuai.meituan.model.datarequest.poi.movie;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.dao.MovieDetail;

import java.util.List;

@JsonBean
public class MovieList {
    private List<MovieDetail> first;
    private List<MovieDetail> second;
    private List<MovieDetail> third;
    /**
     * False until set; nothing in this class reads it.
     */
    private boolean next;

    public List<MovieDetail> getFirst() {
        return first;
    }

    public void setFirst(List<MovieDetail> first) {
        this.first = first;
    }

    public List<MovieDetail> getSecond() {
        return second;
    }

    public void setSecond(List<MovieDetail> second) {
        this.second = second;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public List<MovieDetail> getThird() {
        return third;
    }

    public void setThird(List<MovieDetail> third) {
        this.third = third;
    }
}
