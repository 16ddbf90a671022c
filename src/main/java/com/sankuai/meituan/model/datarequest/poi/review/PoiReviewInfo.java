/*
 * Holds review settings decoded from JSON by Gson: prompt text, a food-type flag, a word count,
 * special-dish entries, per-key detail records and categories. There is no logic here. Each getter
 * returns its field as last set, and the keys named in SerializedName annotations map onto fields
 * with different names.
 */
package com.sankuai.meituan.model.datarequest.poi.review;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.datarequest.review.OrderReivewSpecialDish;
import com.sankuai.meituan.model.datarequest.review.OrderReviewDetail;
import com.sankuai.meituan.model.datarequest.review.ReviewCategory;

import java.util.List;
import java.util.Map;

@JsonBean
public class PoiReviewInfo {
    private String guide;
    /**
     * Filled from the JSON key guidefordoyen, so renaming the field is safe only if the annotation
     * value stays unchanged.
     */
    @SerializedName("guidefordoyen")
    private String guideForDoyen;
    private boolean isfoodtype;
    private int wordcount;
    private List<OrderReivewSpecialDish> spdishlist;
    /**
     * Uses the same subfeed and category keys and value types as OrderReview, so both classes read
     * those parts of a reply the same way.
     */
    @SerializedName("subfeed")
    private Map<String, OrderReviewDetail> subfeeds;
    @SerializedName("category")
    private List<ReviewCategory> reviewCategories;

    /**
     * Stays false when the key is absent, since Gson leaves a missing primitive field at its Java
     * default.
     */
    public boolean isIsfoodtype() {
        return isfoodtype;
    }

    public void setIsfoodtype(boolean isfoodtype) {
        this.isfoodtype = isfoodtype;
    }

    public int getWordcount() {
        return wordcount;
    }

    public void setWordcount(int wordcount) {
        this.wordcount = wordcount;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public Map<String, OrderReviewDetail> getSubfeeds() {
        return subfeeds;
    }

    public void setSubfeeds(Map<String, OrderReviewDetail> subfeeds) {
        this.subfeeds = subfeeds;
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

    public String getGuideForDoyen() {
        return guideForDoyen;
    }

    public void setGuideForDoyen(String guideForDoyen) {
        this.guideForDoyen = guideForDoyen;
    }
}
