package com.sankuai.meituan.pai.model.dao;

import java.io.Serializable;

/**
 * A capture task: the POI's name, address and prices, and the coordinates the steps record.
 */
public class Task implements Serializable {

    private String pointName;
    private String address;
    private Integer price;
    private Integer notfoundPrice;
    private String lat;
    private String lon;

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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
}
