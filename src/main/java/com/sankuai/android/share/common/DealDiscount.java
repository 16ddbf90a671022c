package com.sankuai.android.share.common;

/**
 * A deal's discount as DealDiscountUtils reads it from the deal's JSON: tag, logo, long title and
 * info link, with an optional colour, festival and short tag.
 */
public class DealDiscount {
    public String tag;
    public String logo;
    public String longTitle;
    public String infoUrl;
    public String color;
    public String festival;
    public String shortTag;
}
