/*
 * Static helpers that copy caller-supplied values into fields of a MiniProgramBaseBean, one method
 * per kind of listing: address, deal, hotel, point of interest and movie. Each method changes the
 * passed bean in place and returns nothing. The shown methods write disjoint sets of fields, so
 * several can be applied to one bean in any order without overwriting each other.
 */
package com.sankuai.android.share.entrance;

import com.sankuai.android.share.bean.MiniProgramBaseBean;

public class MiniProgramDataCreatorImpl {

    /**
     * A null data throws NullPointerException on the first assignment; the string arguments are
     * stored as given, null included.
     */
    public static void fillAddressInfo(MiniProgramBaseBean data, String imageUrl,
                                       String addressName, String landMarkName) {
        data.imageUrl = imageUrl;
        data.addressName = addressName;
        data.landMarkName = landMarkName;
    }

    /**
     * The parameter order differs from the assignment order: dealPoiName comes first in the call
     * but is assigned last.
     */
    public static void fillDealInfo(MiniProgramBaseBean data, String dealPoiName, String dealGroupName,
                                    String dealGroupPrice, String dealMarketPrice) {
        data.dealGroupName = dealGroupName;
        data.dealGroupPrice = dealGroupPrice;
        data.dealMarketPrice = dealMarketPrice;
        data.dealPoiName = dealPoiName;
    }

    public static void fillHotelInfo(MiniProgramBaseBean data, String hotelScore, String hotelDescription,
                                     String hotelLevel, String hotelArea) {
        data.hotelScore = hotelScore;
        data.hotelLevel = hotelLevel;
        data.hotelDescription = hotelDescription;
        data.hotelArea = hotelArea;
    }

    /**
     * poiStar is the only non-string value here and is stored as a float.
     */
    public static void fillPoiInfo(MiniProgramBaseBean data, float poiStar, String poiPerPrice,
                                   String poiCategory, String poiPhone) {
        data.poiPhone = poiPhone;
        data.poiPerPrice = poiPerPrice;
        data.poiCategory = poiCategory;
        data.poiStar = poiStar;
    }

    /**
     * filmName and movieName are separate parameters and go to separate fields, so callers must
     * keep them apart.
     */
    public static void fillMovieInfo(MiniProgramBaseBean data, String filmName, String movieScoreOrHeat,
                                     String moviePlayer, String movieDuration,
                                     String filmType, String movieName,
                                     String moviePlayTime, String movieLanguageType) {
        data.movieScoreOrHeat = movieScoreOrHeat;
        data.moviePlayTime = moviePlayTime;
        data.moviePlayer = moviePlayer;
        data.movieName = movieName;
        data.movieLanguageType = movieLanguageType;
        data.movieDuration = movieDuration;
        data.filmType = filmType;
        data.filmName = filmName;
    }


}
