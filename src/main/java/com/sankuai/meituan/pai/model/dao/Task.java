package com.sankuai.meituan.pai.model.dao;

import java.io.Serializable;

/**
 * A capture task: the POI's prices, and the coordinates the steps record.
 */
public class Task implements Serializable {

    private Integer price;
    private Integer notfoundPrice;
    private String lat;
    private String lon;
    private String facadePics;

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getNotfoundPrice() {
        return notfoundPrice;
    }

    public void setNotfoundPrice(Integer notfoundPrice) {
        this.notfoundPrice = notfoundPrice;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    /** The facade step's photos, their paths joined with ";". */
    public void setFacadePics(String facadePics) {
        this.facadePics = facadePics;
    }
}
