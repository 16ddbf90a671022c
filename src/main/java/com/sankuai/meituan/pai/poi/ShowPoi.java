package com.sankuai.meituan.pai.poi;

import java.io.Serializable;

/**
 * A POI as the capture steps show it: its task id, its name, the remark under it (its address) and
 * what shooting it pays, found or not found, and by photo (door front, phone; the phone photo may be
 * optional), in hundredths of a yuan.
 */
public class ShowPoi implements Serializable {

    private long id;
    private String name;
    private String remark;
    private int paiIncome;
    private int paiNotFound;
    private String distance;
    private double lat;
    private double lng;
    private boolean phoneOptional;
    private int frontPrice;
    private int phonePrice;

    public ShowPoi() {
    }

    public ShowPoi(String name, String remark, int paiIncome, int paiNotFound) {
        this.name = name;
        this.remark = remark;
        this.paiIncome = paiIncome;
        this.paiNotFound = paiNotFound;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public int getPaiIncome() {
        return paiIncome;
    }

    public int getPaiNotFound() {
        return paiNotFound;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPaiIncome(int paiIncome) {
        this.paiIncome = paiIncome;
    }

    public void setPaiNotFound(int paiNotFound) {
        this.paiNotFound = paiNotFound;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isPhoneOptional() {
        return phoneOptional;
    }

    public void setPhoneOptional(boolean phoneOptional) {
        this.phoneOptional = phoneOptional;
    }

    public int getFrontPrice() {
        return frontPrice;
    }

    public void setFrontPrice(int frontPrice) {
        this.frontPrice = frontPrice;
    }

    public int getPhonePrice() {
        return phonePrice;
    }

    public void setPhonePrice(int phonePrice) {
        this.phonePrice = phonePrice;
    }
}
