package com.sankuai.model.hotel.dao;

import a.a.a.q;

/**
 * One constant per column of the "hotel" table. The first argument equals the column's index in
 * createTable and its cursor offset in readEntity, and the last argument is its SQL column name.
 * The Java type matches the getter used in bindValues. Only Id passes true, matching the single
 * PRIMARY KEY column.
 */
public class HotelDao$Properties {
	
    public final static q Id = new q(0, Long.class, "id", true, "ID");
    public final static q Type = new q(1, Integer.class, "type", false, "TYPE");
    public final static q CityId = new q(2, Integer.class, "cityId", false, "CITY_ID");
    public final static q AreaId = new q(3, Integer.class, "areaId", false, "AREA_ID");
    public final static q BrandId = new q(4, Long.class, "brandId", false, "BRAND_ID");
    public final static q Phone = new q(5, String.class, "phone", false, "PHONE");
    public final static q Lng = new q(6, Double.class, "lng", false, "LNG");
    public final static q Lat = new q(7, Double.class, "lat", false, "LAT");
    public final static q ShowPrice = new q(8, Integer.class, "showPrice", false, "SHOW_PRICE");
    public final static q Address = new q(9, String.class, "address", false, "ADDRESS");
    public final static q Price = new q(10, Integer.class, "price", false, "PRICE");
    public final static q HourPrice = new q(11, Integer.class, "hourPrice", false, "HOUR_PRICE");
    public final static q ShowHourPrice = new q(12, Integer.class, "showHourPrice", false, "SHOW_HOUR_PRICE");
    public final static q CommentScore = new q(13, Integer.class, "commentScore", false, "COMMENT_SCORE");
    public final static q CommentCount = new q(14, Integer.class, "commentCount", false, "COMMENT_COUNT");
    public final static q Name = new q(15, String.class, "name", false, "NAME");
    public final static q GroupInfo = new q(16, String.class, "groupInfo", false, "GROUP_INFO");
    public final static q Images = new q(17, String.class, "images", false, "IMAGES");
    public final static q HasNobooking = new q(18, Integer.class, "hasNobooking", false, "HAS_NOBOOKING");
    public final static q Wifi = new q(19, Integer.class, "wifi", false, "WIFI");
    public final static q Broadband = new q(20, Integer.class, "broadband", false, "BROADBAND");
    public final static q Bath = new q(21, Integer.class, "bath", false, "BATH");
    public final static q Toiletries = new q(22, Integer.class, "toiletries", false, "TOILETRIES");
    public final static q Breakfast = new q(23, Integer.class, "breakfast", false, "BREAKFAST");
    public final static q Partner = new q(24, Integer.class, "partner", false, "PARTNER");
    public final static q Range = new q(25, String.class, "range", false, "RANGE");
    public final static q LastModified = new q(26, Long.class, "lastModified", false, "LAST_MODIFIED");
    /**
     * A new column would take index 28 here and in every other place the HotelDao class comment
     * lists.
     */
    public final static q Flag = new q(27, Integer.class, "flag", false, "FLAG");
};
