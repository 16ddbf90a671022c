package com.sankuai.meituan.pai.model.datarequest.poi;

/**
 * Where a list of places is asked around: latitude and longitude in microdegrees (unset, the
 * server's own choice).
 */
public class PoiParams {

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
