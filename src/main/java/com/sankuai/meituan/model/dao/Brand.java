/*
 * Holds one brand row: an id, three text fields, two counts, an average score and a menu text. The
 * values are set through one positional constructor and read and changed through plain accessors.
 */
package com.sankuai.meituan.model.dao;

/**
 * Entity of table Brand, the columns that BrandDao reads and binds, in its column order.
 */
public class Brand {

    /**
     * brandId is a boxed Long and may hold null. poiCounts, avgScore and markNumbers are
     * primitives, which hold 0 when unset and cannot represent a missing value.
     */
    private Long brandId;
    private String brandName;
    private String brandLogo;
    private String brandStory;
    private int poiCounts;
    private float avgScore;
    private int markNumbers;
    private String featureMenus;

    /**
     * The three String arguments after the id bind by position, so swapping brandLogo and
     * brandStory compiles but stores each in the other field.
     */
    public Brand(Long brandId, String brandName, String brandLogo, String brandStory, int poiCounts, float avgScore, int markNumbers, String featureMenus) {
        this.brandId = brandId;
        this.brandName = brandName;
        this.brandLogo = brandLogo;
        this.brandStory = brandStory;
        this.poiCounts = poiCounts;
        this.avgScore = avgScore;
        this.markNumbers = markNumbers;
        this.featureMenus = featureMenus;
    }

    public Long getBrandId() {
        return brandId;
    }

    public void setBrandId(Long brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getBrandStory() {
        return brandStory;
    }

    public void setBrandStory(String brandStory) {
        this.brandStory = brandStory;
    }

    public int getPoiCounts() {
        return poiCounts;
    }

    public void setPoiCounts(int poiCounts) {
        this.poiCounts = poiCounts;
    }

    public float getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(float avgScore) {
        this.avgScore = avgScore;
    }

    public int getMarkNumbers() {
        return markNumbers;
    }

    public void setMarkNumbers(int markNumbers) {
        this.markNumbers = markNumbers;
    }

    public String getFeatureMenus() {
        return featureMenus;
    }

    public void setFeatureMenus(String featureMenus) {
        this.featureMenus = featureMenus;
    }
}
