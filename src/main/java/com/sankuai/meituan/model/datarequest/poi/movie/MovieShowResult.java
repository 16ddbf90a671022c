/*
 * Holds a sellmin value and a list of Android Pair values, each pairing a Movie with a map from
 * string keys to lists of Show.
 */
package com.sankuai.meituan.model.datarequest.poi.movie;

import android.util.Pair;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;
import java.util.Map;

@JsonBean
public class MovieShowResult {

    // pair<Movie, map<String, showlist>>
    private List<Pair<Movie, Map<String, List<Show>>>> movies;
    private int sellmin;

    public int getSellmin() {
        return sellmin;
    }

    public void setSellmin(int sellmin) {
        this.sellmin = sellmin;
    }

    /**
     * Returns the stored list itself, so callers see and share the same instance.
     */
    public List<Pair<Movie, Map<String, List<Show>>>> getMovies() {
        return movies;
    }

    public void setMovies(List<Pair<Movie, Map<String, List<Show>>>> movies) {
        this.movies = movies;
    }
}
