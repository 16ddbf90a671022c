package com.sankuai.android.share.bean;

/**
 * What a mini program share card shows: its picture, the place, and the fields of its kind of
 * card (deal, hotel, shop or movie). Empty fields are left off the card.
 */
public class MiniProgramBaseBean {
    public String imageUrl;
    public String addressName;
    public String landMarkName;

    public String dealPoiName;
    public String dealGroupName;
    public String dealGroupPrice;
    public String dealMarketPrice;

    public String hotelScore;
    public String hotelDescription;
    public String hotelLevel;
    public String hotelArea;

    public float poiStar;
    public String poiPerPrice;
    public String poiCategory;
    public String poiPhone;

    public String filmName;
    public String movieScoreOrHeat;
    public String moviePlayer;
    public String movieDuration;
    public String filmType;
    public String movieName;
    public String moviePlayTime;
    public String movieLanguageType;
}
