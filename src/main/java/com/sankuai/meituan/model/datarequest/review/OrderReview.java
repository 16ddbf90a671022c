/*
 * Carries one order's review as exchanged through Gson: score, comment, flags, per-key detail
 * records, pictures, special-dish lists, categories, guide text and the related Poi. Most members
 * are plain accessors. more() and isGetPointForTheFirstTime() turn numeric codes into booleans by
 * comparing with 1, and toString() renders a subset of the fields as text.
 */
package com.sankuai.meituan.model.datarequest.review;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.dao.Poi;

import java.util.List;
import java.util.Map;

@JsonBean
public class OrderReview {
    @SerializedName("orderid")
    private long orderId;
    private int score;
    private String comment;
    /**
     * Kept as a short code, not a boolean, so the JSON may carry values other than 0 and 1; more()
     * reduces it to a yes or no.
     */
    @SerializedName("wantmore")
    private short wantMore;
    private boolean anonymous;
    @SerializedName("subfeed")
    private Map<String, OrderReviewDetail> details;
    @SerializedName("picinfo")
    private List<OrderReviewPicInfo> picInfoList;
    @SerializedName("wordcount")
    private int wordcount;
    private String guide;
    private boolean isfoodtype;
    /**
     * spuserlist and spdishlist hold the same element type but are separate lists; with no
     * annotation, Gson matches each by its field name under its default naming.
     */
    private List<OrderReivewSpecialDish> spuserlist;
    private List<OrderReivewSpecialDish> spdishlist;
    @SerializedName("category")
    private List<ReviewCategory> reviewCategories;
    /**
     * Read from the key showtips but exposed as pointFlag; isGetPointForTheFirstTime() counts only
     * the value 1 as set.
     */
    @SerializedName("showtips")
    private int pointFlag;
    @SerializedName("dynamicguide")
    private OrderReviewDynamicguide dynamicguide;


    /**
     * Poi object nested under the key poiinfo; null when the response omits it.
     */
    @SerializedName("poiinfo")
    private Poi poi;


    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public boolean isIsfoodtype() {
        return isfoodtype;
    }

    public void setIsfoodtype(boolean isfoodtype) {
        this.isfoodtype = isfoodtype;
    }

    public List<OrderReivewSpecialDish> getSpuserlist() {
        return spuserlist;
    }

    public void setSpuserlist(List<OrderReivewSpecialDish> spuserlist) {
        this.spuserlist = spuserlist;
    }

    public List<OrderReivewSpecialDish> getSpdishlist() {
        return spdishlist;
    }

    public void setSpdishlist(List<OrderReivewSpecialDish> spdishlist) {
        this.spdishlist = spdishlist;
    }

    public List<ReviewCategory> getReviewCategories() {
        return reviewCategories;
    }

    public void setReviewCategories(List<ReviewCategory> reviewCategories) {
        this.reviewCategories = reviewCategories;
    }

    public long getOrderId() {
        return orderId;
    }

    public List<OrderReviewPicInfo> getPicInfoList() {
        return picInfoList;
    }

    public void setPicInfoList(List<OrderReviewPicInfo> picInfoList) {
        this.picInfoList = picInfoList;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public short getWantMore() {
        return wantMore;
    }

    public void setWantMore(short wantMore) {
        this.wantMore = wantMore;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public Map<String, OrderReviewDetail> getDetails() {
        return details;
    }

    public void setDetails(Map<String, OrderReviewDetail> details) {
        this.details = details;
    }

    /**
     * Compares against 1 exactly: a wantMore of 1 returns true, while 0, 2 or -1 all return false.
     */
    public boolean more() {
        return this.wantMore == 1;
    }

    public int getWordcount() {
        return wordcount;
    }

    public void setWordcount(int wordcount) {
        this.wordcount = wordcount;
    }

    public int getPointFlag() {
        return pointFlag;
    }

    public void setPointFlag(int pointFlag) {
        this.pointFlag = pointFlag;
    }

    /**
     * Same rule as more(): a showtips value of 1 returns true. Any other value returns false,
     * including the default 0 left when the key is missing.
     */
    public boolean isGetPointForTheFirstTime() {
        return this.pointFlag == 1;
    }

    public OrderReviewDynamicguide getDynamicguide() {
        return dynamicguide;
    }

    public void setDynamicguide(OrderReviewDynamicguide dynamicguide) {
        this.dynamicguide = dynamicguide;
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    /**
     * Prints only orderId, score, comment, wantMore, anonymous and details, with the comment
     * quoted. The lists, guide, flags and poi stay out of the text. details appears through the
     * map's own toString(), and a null comment prints as null.
     */
    @Override
    public String toString() {
        return "OrderReview{" +
                "orderId=" + orderId +
                ", score=" + score +
                ", comment='" + comment + '\'' +
                ", wantMore=" + wantMore +
                ", anonymous=" + anonymous +
                ", details=" + details +
                '}';
    }
}
