package com.sankuai.meituan.pai.model.datarequest.poi;

import com.sankuai.meituan.pai.model.datarequest.params.RequestParams;

/**
 * Where a list of places is asked around: latitude and longitude in microdegrees (unset, the
 * server's own choice); the street lists put their query (latitude, longitude, pointName) as text.
 */
public class PoiParams extends RequestParams {

    private Integer lat;
    private Integer lon;

    public Integer getLat() {
        return lat;
    }

    public Integer getLon() {
        return lon;
    }

    public void setLocation(int lat, int lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
