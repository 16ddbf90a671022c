/*
 * Holds data for one hotel entry in boxed, nullable fields, filled through the forty-argument
 * constructor or through setters and read back through getters, with no logic beyond storing
 * values. Only id carries a Gson SerializedName, so when Gson parses this class the JSON key poiid
 * lands in id; no other field has an annotation. stid is the only field with a non-null starting
 * value, "0", and the full constructor does not set it.
 */
package com.sankuai.meituan.model.dao;

import com.google.gson.annotations.SerializedName;

/**
 * Every field uses a wrapper type, so an absent value stays null rather than 0 or false. Any
 * caller that unboxes one must check for null first or get a NullPointerException.
 */
public class HotelPoi {

    // 酒店id
    @SerializedName("poiid")
    private Long id;
    // 电话
    private String phone;
    // cityId
    private Long cityId;
    // 标记数量
    private Integer markNumbers;
    /**
     * Coordinates are boxed Double, so a missing position is null instead of 0.0, which would be a
     * real point on the map.
     */
    private Double lat;
    private Double lng;
    // 地址
    private String addr;
    // 区域id
    private Integer areaId;

    /**
     * Kept as a String, unlike the numeric areaId and cityId, so it is stored exactly as received
     * with no parsing.
     */
    private String subwayStationId;
    // 优惠信息
    private Boolean preferent;
    private String style;
    // 特色菜式
    private String featureMenus;
    private String name;
    private String showType;
    private Long bizloginid;
    private String parkingInfo;
    /**
     * Writing if (getHasGroup()) throws when the value is null, whereas
     * Boolean.TRUE.equals(getHasGroup()) treats null as false without throwing.
     */
    private Boolean hasGroup; // null,true,false
    private String cates;
    private String frontImg;
    private Boolean chooseSitting; // null,true,false
    private Boolean wifi; // null,true,false
    private String areaName;

    /**
     * avgPrice, avgScore, lowestPrice and showPrice share the type Float and sit close together in
     * the constructor, so passing them in the wrong order still compiles.
     */
    private Float avgPrice;

    private Float avgScore;

    /**
     * 最低价
     */
    private Float lowestPrice;

    /**
     * cateId, introduction and cateName are independent values; nothing here keeps cateName
     * consistent with cateId or with cates.
     */
    private Integer cateId;
    private String introduction;
    private String cateName;
    /**
     * poi当前的sourceType
     */
    private Integer zlSourceType;

    /**
     * isPartTimeValid, isSupportAppointment and isSupportPromotion keep the is prefix inside their
     * accessor names, as in getIsPartTimeValid.
     */
    private Boolean isPartTimeValid;
    private String campaignTag;
    /**
     * hourRoomSpan is a Float while dayRoomSpan is an Integer, so the two spans cannot be compared
     * without converting one.
     */
    private Float hourRoomSpan;
    private Boolean isSupportAppointment;
    private Boolean isSupportPromotion;
    /**
     * 酒店房间展示价格
     */
    private Float showPrice;
    /**
     * Stored exactly as set; nothing in this class reads or compares it.
     */
    private Long lastModified;

    private String posdescr;

    /**
     * 散客房预订间夜数
     */
    private Integer dayRoomSpan;

    /**
     * 酒店优惠券最近7天领取数量
     */
    private Integer latestWeekCoupon;

    /**
     * 历史领取优惠券数量
     */
    private Integer historyCouponCount;

    /**
     * Leaves every field null except stid, whose initializer sets "0". Gson uses a no-argument
     * constructor when one exists, so a JSON object without stid keeps "0" after parsing.
     */
    public HotelPoi() {
    }

    /**
     * Sets only id; every other field stays null and stid stays "0".
     */
    public HotelPoi(Long id) {
        this.id = id;
    }

    /**
     * Takes all forty fields except stid, in declaration order. It stores each argument as given,
     * without copying, checking or defaulting, so null arguments become null fields.
     */
    public HotelPoi(Long id, String phone, Long cityId, Integer markNumbers,
                    Double lat, Double lng, String addr, Integer areaId,
                    String subwayStationId, Boolean preferent, String style,
                    String featureMenus, String name, String showType, Long bizloginid,
                    String parkingInfo, Boolean hasGroup, String cates, String frontImg,
                    Boolean chooseSitting, Boolean wifi, String areaName, Float avgPrice,
                    Float avgScore, Float lowestPrice, Integer cateId, String introduction,
                    String cateName, Integer zlSourceType, Boolean isPartTimeValid,
                    String campaignTag, Float hourRoomSpan, Boolean isSupportAppointment,
                    Boolean isSupportPromotion, Float showPrice, Long lastModified,
                    String posdescr, Integer dayRoomSpan, Integer latestWeekCoupon,
                    Integer historyCouponCount) {
        super();
        this.id = id;
        this.phone = phone;
        this.cityId = cityId;
        this.markNumbers = markNumbers;
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
        this.areaId = areaId;
        this.subwayStationId = subwayStationId;
        this.preferent = preferent;
        this.style = style;
        this.featureMenus = featureMenus;
        this.name = name;
        this.showType = showType;
        this.bizloginid = bizloginid;
        this.parkingInfo = parkingInfo;
        this.hasGroup = hasGroup;
        this.cates = cates;
        this.frontImg = frontImg;
        this.chooseSitting = chooseSitting;
        this.wifi = wifi;
        this.areaName = areaName;
        this.avgPrice = avgPrice;
        this.avgScore = avgScore;
        this.lowestPrice = lowestPrice;
        this.cateId = cateId;
        this.introduction = introduction;
        this.cateName = cateName;
        this.zlSourceType = zlSourceType;
        this.isPartTimeValid = isPartTimeValid;
        this.campaignTag = campaignTag;
        this.hourRoomSpan = hourRoomSpan;
        this.isSupportAppointment = isSupportAppointment;
        this.isSupportPromotion = isSupportPromotion;
        this.showPrice = showPrice;
        this.lastModified = lastModified;
        this.posdescr = posdescr;
        this.dayRoomSpan = dayRoomSpan;
        this.latestWeekCoupon = latestWeekCoupon;
        this.historyCouponCount = historyCouponCount;
    }

    /**
     * Returns the value that Gson, when it parses this class, takes from the JSON key poiid, not
     * from a key named id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public Integer getMarkNumbers() {
        return markNumbers;
    }

    public void setMarkNumbers(Integer markNumbers) {
        this.markNumbers = markNumbers;
    }

    /**
     * Returns null when no latitude was set, never a default.
     */
    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public String getSubwayStationId() {
        return subwayStationId;
    }

    public void setSubwayStationId(String subwayStationId) {
        this.subwayStationId = subwayStationId;
    }

    public Boolean getPreferent() {
        return preferent;
    }

    public void setPreferent(Boolean preferent) {
        this.preferent = preferent;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getFeatureMenus() {
        return featureMenus;
    }

    public void setFeatureMenus(String featureMenus) {
        this.featureMenus = featureMenus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public Long getBizloginid() {
        return bizloginid;
    }

    public void setBizloginid(Long bizloginid) {
        this.bizloginid = bizloginid;
    }

    public String getParkingInfo() {
        return parkingInfo;
    }

    public void setParkingInfo(String parkingInfo) {
        this.parkingInfo = parkingInfo;
    }

    /**
     * Returns the wrapper as stored, so null comes back unchanged for the caller to handle.
     */
    public Boolean getHasGroup() {
        return hasGroup;
    }

    public void setHasGroup(Boolean hasGroup) {
        this.hasGroup = hasGroup;
    }

    public String getCates() {
        return cates;
    }

    public void setCates(String cates) {
        this.cates = cates;
    }

    public String getFrontImg() {
        return frontImg;
    }

    public void setFrontImg(String frontImg) {
        this.frontImg = frontImg;
    }

    public Boolean getChooseSitting() {
        return chooseSitting;
    }

    public void setChooseSitting(Boolean chooseSitting) {
        this.chooseSitting = chooseSitting;
    }

    public Boolean getWifi() {
        return wifi;
    }

    public void setWifi(Boolean wifi) {
        this.wifi = wifi;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public Float getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(Float avgPrice) {
        this.avgPrice = avgPrice;
    }

    public Float getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(Float avgScore) {
        this.avgScore = avgScore;
    }

    public Float getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(Float lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public Integer getCateId() {
        return cateId;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public Integer getZlSourceType() {
        return zlSourceType;
    }

    public void setZlSourceType(Integer zlSourceType) {
        this.zlSourceType = zlSourceType;
    }

    public Boolean getIsPartTimeValid() {
        return isPartTimeValid;
    }

    public void setIsPartTimeValid(Boolean isPartTimeValid) {
        this.isPartTimeValid = isPartTimeValid;
    }

    public String getCampaignTag() {
        return campaignTag;
    }

    public void setCampaignTag(String campaignTag) {
        this.campaignTag = campaignTag;
    }

    public Float getHourRoomSpan() {
        return hourRoomSpan;
    }

    public void setHourRoomSpan(Float hourRoomSpan) {
        this.hourRoomSpan = hourRoomSpan;
    }

    public Boolean getIsSupportAppointment() {
        return isSupportAppointment;
    }

    public void setIsSupportAppointment(Boolean isSupportAppointment) {
        this.isSupportAppointment = isSupportAppointment;
    }

    public Boolean getIsSupportPromotion() {
        return isSupportPromotion;
    }

    public void setIsSupportPromotion(Boolean isSupportPromotion) {
        this.isSupportPromotion = isSupportPromotion;
    }

    public Float getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(Float showPrice) {
        this.showPrice = showPrice;
    }

    /**
     * Returned as set; no unit or format is enforced here.
     */
    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public String getPosdescr() {
        return posdescr;
    }

    public void setPosdescr(String posdescr) {
        this.posdescr = posdescr;
    }

    public Integer getDayRoomSpan() {
        return dayRoomSpan;
    }

    public void setDayRoomSpan(Integer dayRoomSpan) {
        this.dayRoomSpan = dayRoomSpan;
    }

    /**
     * null here means the count was never set, which differs from a stored count of 0.
     */
    public Integer getLatestWeekCoupon() {
        return latestWeekCoupon;
    }

    public void setLatestWeekCoupon(Integer latestWeekCoupon) {
        this.latestWeekCoupon = latestWeekCoupon;
    }

    /**
     * Like latestWeekCoupon, this count is an Integer that may be null, so adding the two needs
     * null checks.
     */
    public Integer getHistoryCouponCount() {
        return historyCouponCount;
    }

    public void setHistoryCouponCount(Integer historyCouponCount) {
        this.historyCouponCount = historyCouponCount;
    }

    /**
     * Declared after the accessors, but as an instance field initializer it runs before each
     * constructor's own assignments, so all three constructors start with stid equal to "0".
     */
    private String stid = "0";

    /**
     * Returns "0" until setStid or Gson replaces it.
     */
    public String getStid() {
        return stid;
    }

    /**
     * Accepts any value, null included, with no check; after setStid(null), getStid returns null.
     */
    public void setStid(String stid) {
        this.stid = stid;
    }

}
