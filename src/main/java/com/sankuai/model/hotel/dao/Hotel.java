/*
 * Plain entity for one row of the hotel table, with a full constructor that fills every column in
 * order and a getter and setter per field. All fields are boxed types, so an absent column or JSON
 * key stays null instead of taking a primitive default. Gson fills the fields by their own names,
 * except partner and range. Implementing Serializable allows a Hotel to be put into a Bundle or an
 * Intent extra.
 */
package com.sankuai.model.hotel.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Row of the hotel table (id is the primary key); kept as a Serializable, and read from the
 * API under the names that the schema gives.
 */
public class Hotel implements Serializable {

    /**
     * The one-argument constructor sets only this key and leaves every other column null.
     */
    private Long id;
    private Integer type;
    private Integer cityId;
    private Integer areaId;
    private Long brandId;
    private String phone;
    /**
     * lng and lat are Doubles, so a hotel without coordinates keeps null rather than 0.0, which
     * would be a real point on the map.
     */
    private Double lng;
    private Double lat;
    private Integer showPrice;
    private String address;
    private Integer price;
    private Integer hourPrice;
    private Integer showHourPrice;
    private Integer commentScore;
    private Integer commentCount;
    private String name;
    /**
     * groupInfo and images are each held as a single string; any structure inside them is for
     * callers to parse.
     */
    private String groupInfo;
    private String images;
    /**
     * hasNobooking, wifi, broadband, bath, toiletries and breakfast are Integers rather than
     * booleans, so each can hold null or any number the source sends.
     */
    private Integer hasNobooking;
    private Integer wifi;
    private Integer broadband;
    private Integer bath;
    private Integer toiletries;
    private Integer breakfast;
    /**
     * Gson reads this field only from the "zlSourceType" key; the field's own name plays no part
     * in JSON. The same holds for range and "rangeName" below.
     */
    @SerializedName("zlSourceType")
    private Integer partner;
    @SerializedName("rangeName")
    private String range;
    private Long lastModified;
    private Integer flag;

    public Hotel() {
    }

    public Hotel(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the field order and are positional. Swapping two of the same type, such as
     * price and hourPrice or cityId and areaId, still compiles and silently stores the values in
     * the wrong columns.
     */
    public Hotel(Long id, Integer type, Integer cityId, Integer areaId, Long brandId, String phone, Double lng, Double lat, Integer showPrice, String address, Integer price, Integer hourPrice, Integer showHourPrice, Integer commentScore, Integer commentCount, String name, String groupInfo, String images, Integer hasNobooking, Integer wifi, Integer broadband, Integer bath, Integer toiletries, Integer breakfast, Integer partner, String range, Long lastModified, Integer flag) {
        this.id = id;
        this.type = type;
        this.cityId = cityId;
        this.areaId = areaId;
        this.brandId = brandId;
        this.phone = phone;
        this.lng = lng;
        this.lat = lat;
        this.showPrice = showPrice;
        this.address = address;
        this.price = price;
        this.hourPrice = hourPrice;
        this.showHourPrice = showHourPrice;
        this.commentScore = commentScore;
        this.commentCount = commentCount;
        this.name = name;
        this.groupInfo = groupInfo;
        this.images = images;
        this.hasNobooking = hasNobooking;
        this.wifi = wifi;
        this.broadband = broadband;
        this.bath = bath;
        this.toiletries = toiletries;
        this.breakfast = breakfast;
        this.partner = partner;
        this.range = range;
        this.lastModified = lastModified;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Long getBrandId() {
        return brandId;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Integer getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(Integer showPrice) {
        this.showPrice = showPrice;
    }

    public String getAddress() {
        return address;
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

    public Integer getHourPrice() {
        return hourPrice;
    }

    public void setHourPrice(Integer hourPrice) {
        this.hourPrice = hourPrice;
    }

    public Integer getShowHourPrice() {
        return showHourPrice;
    }

    public void setShowHourPrice(Integer showHourPrice) {
        this.showHourPrice = showHourPrice;
    }

    public Integer getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(Integer commentScore) {
        this.commentScore = commentScore;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(String groupInfo) {
        this.groupInfo = groupInfo;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public Integer getHasNobooking() {
        return hasNobooking;
    }

    public void setHasNobooking(Integer hasNobooking) {
        this.hasNobooking = hasNobooking;
    }

    public Integer getWifi() {
        return wifi;
    }

    public void setWifi(Integer wifi) {
        this.wifi = wifi;
    }

    public Integer getBroadband() {
        return broadband;
    }

    public void setBroadband(Integer broadband) {
        this.broadband = broadband;
    }

    public Integer getBath() {
        return bath;
    }

    public void setBath(Integer bath) {
        this.bath = bath;
    }

    public Integer getToiletries() {
        return toiletries;
    }

    public void setToiletries(Integer toiletries) {
        this.toiletries = toiletries;
    }

    public Integer getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(Integer breakfast) {
        this.breakfast = breakfast;
    }

    public Integer getPartner() {
        return partner;
    }

    public void setPartner(Integer partner) {
        this.partner = partner;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }
}
