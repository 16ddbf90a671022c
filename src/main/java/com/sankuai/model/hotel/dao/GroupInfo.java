/*
 * Gson model of one deal shown for a hotel. Fields map to JSON keys of the same name, except id.
 * value and price are nullable Longs, so a missing key leaves them null rather than 0.
 */
package com.sankuai.model.hotel.dao;

import com.google.gson.annotations.SerializedName;

/**
 * One deal offered at a hotel, as the hotel schema describes it (the API calls its id "did");
 * unavailableDate holds the raw JSON of the dates it cannot be used.
 */
public class GroupInfo {

    /**
     * Without this annotation Gson would look for an "id" key and leave the id null.
     */
    @SerializedName("did")
    private Long id;
    private String title;
    private String title2;
    private Long value;
    private Long price;
    private String imgUrl;
    private String timeType;
    /**
     * Kept as an unparsed string, so callers decode it themselves.
     */
    private String unavailableDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public String getUnavailableDate() {
        return unavailableDate;
    }

    public void setUnavailableDate(String unavailableDate) {
        this.unavailableDate = unavailableDate;
    }
}
