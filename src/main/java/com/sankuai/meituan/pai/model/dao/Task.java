/*
 * Holds one capture task as a Serializable bean: its prices, the point's name and address, its
 * coordinates as text and the photo paths of each step, all set through plain setters with no
 * checks.
 */
package com.sankuai.meituan.pai.model.dao;

import java.io.Serializable;

/**
 * A capture task: the POI's prices, and the coordinates the steps record.
 */
public class Task implements Serializable {

    /**
     * A boxed Integer, so a price can be null when none was set, unlike the int fields below that
     * default to 0.
     */
    private Integer price;
    private Integer notfoundPrice;
    /**
     * Latitude and longitude are kept as strings, while the adjusted place below is an int in
     * microdegrees, so callers must convert between the two themselves.
     */
    private String lat;
    private String lon;
    private String facadePics;
    /**
     * A primitive long, so a task whose id was never set has id 0.
     */
    private long id;
    private String pointName;
    private String address;
    /**
     * Building and telephone photos are each kept as a single string, like facadePics.
     */
    private String buildingPics;
    private String telephonePics;
    // The place the user moved the point to, in microdegrees (0: not moved)
    private int adjustLat;
    private int adjustLng;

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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBuildingPics() {
        return buildingPics;
    }

    public void setBuildingPics(String buildingPics) {
        this.buildingPics = buildingPics;
    }

    public String getTelephonePics() {
        return telephonePics;
    }

    public void setTelephonePics(String telephonePics) {
        this.telephonePics = telephonePics;
    }

    public void setAdjustLat(int adjustLat) {
        this.adjustLat = adjustLat;
    }

    public void setAdjustLng(int adjustLng) {
        this.adjustLng = adjustLng;
    }
}
