package com.sankuai.model.hotel.dao;

import de.greenrobot.dao.Property;

/**
 * One constant per column of the "hotel" table. The first argument equals the column's index in
 * createTable and its cursor offset in readEntity, and the last argument is its SQL column name.
 * The Java type matches the getter used in bindValues. Only Id passes true, matching the single
 * PRIMARY KEY column.
 */
public class HotelDao$Properties {
	
    public final static Property Id = new Property(0, Long.class, "id", true, "ID");
    public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
    public final static Property CityId = new Property(2, Integer.class, "cityId", false, "CITY_ID");
    public final static Property AreaId = new Property(3, Integer.class, "areaId", false, "AREA_ID");
    public final static Property BrandId = new Property(4, Long.class, "brandId", false, "BRAND_ID");
    public final static Property Phone = new Property(5, String.class, "phone", false, "PHONE");
    public final static Property Lng = new Property(6, Double.class, "lng", false, "LNG");
    public final static Property Lat = new Property(7, Double.class, "lat", false, "LAT");
    public final static Property ShowPrice = new Property(8, Integer.class, "showPrice", false, "SHOW_PRICE");
    public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
    public final static Property Price = new Property(10, Integer.class, "price", false, "PRICE");
    public final static Property HourPrice = new Property(11, Integer.class, "hourPrice", false, "HOUR_PRICE");
    public final static Property ShowHourPrice = new Property(12, Integer.class, "showHourPrice", false, "SHOW_HOUR_PRICE");
    public final static Property CommentScore = new Property(13, Integer.class, "commentScore", false, "COMMENT_SCORE");
    public final static Property CommentCount = new Property(14, Integer.class, "commentCount", false, "COMMENT_COUNT");
    public final static Property Name = new Property(15, String.class, "name", false, "NAME");
    public final static Property GroupInfo = new Property(16, String.class, "groupInfo", false, "GROUP_INFO");
    public final static Property Images = new Property(17, String.class, "images", false, "IMAGES");
    public final static Property HasNobooking = new Property(18, Integer.class, "hasNobooking", false, "HAS_NOBOOKING");
    public final static Property Wifi = new Property(19, Integer.class, "wifi", false, "WIFI");
    public final static Property Broadband = new Property(20, Integer.class, "broadband", false, "BROADBAND");
    public final static Property Bath = new Property(21, Integer.class, "bath", false, "BATH");
    public final static Property Toiletries = new Property(22, Integer.class, "toiletries", false, "TOILETRIES");
    public final static Property Breakfast = new Property(23, Integer.class, "breakfast", false, "BREAKFAST");
    public final static Property Partner = new Property(24, Integer.class, "partner", false, "PARTNER");
    public final static Property Range = new Property(25, String.class, "range", false, "RANGE");
    public final static Property LastModified = new Property(26, Long.class, "lastModified", false, "LAST_MODIFIED");
    /**
     * A new column would take index 28 here and in every other place the HotelDao class comment
     * lists.
     */
    public final static Property Flag = new Property(27, Integer.class, "flag", false, "FLAG");
};
