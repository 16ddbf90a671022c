/*
 * Firefly struct with thirty-two optional fields whose ids run 1 to 32 in declaration order.
 * Scalars start with non-null defaults (0, 0L, 0.0, false or an empty String), while terms, menu,
 * poiids, attrJson and campaigns start null and need a check before use. CREATOR lets StructBase
 * rebuild instances from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class NewDealDataStyle extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(NewDealDataStyle.class);

    @Field(
        id = 1,
        name = "dt",
        required = false
    )

    public Integer dt = 0;
    @Field(
        id = 2,
        name = "cate",
        required = false
    )

    public String cate = "";
    @Field(
        id = 3,
        name = "range",
        required = false
    )

    public String range = "";
    @Field(
        id = 4,
        name = "terms",
        required = false
    )

    public List<NewDealDataTermsStyle> terms;
    /**
     * Unlike Deal.id, this id defaults to 0, so an unset id reads as 0 rather than null.
     */
    @Field(
        id = 5,
        name = "id",
        required = false
    )

    public Integer id = 0;
    /**
     * isSupportAppointment and isHourRoom are boxed Booleans that default to false, so unboxing
     * them cannot throw until something assigns null.
     */
    @Field(
        id = 6,
        name = "isSupportAppointment",
        required = false
    )

    public Boolean isSupportAppointment = false;
    @Field(
        id = 7,
        name = "title",
        required = false
    )

    public String title = "";
    @Field(
        id = 8,
        name = "festcanuse",
        required = false
    )

    public Integer festcanuse = 0;
    @Field(
        id = 9,
        name = "value",
        required = false
    )

    public Integer value = 0;
    @Field(
        id = 10,
        name = "rateCount",
        required = false
    )

    public Integer rateCount = 0;
    @Field(
        id = 11,
        name = "imgurl",
        required = false
    )

    public String imgurl = "";
    @Field(
        id = 12,
        name = "brandname",
        required = false
    )

    public String brandname = "";
    /**
     * Holds two levels of lists of NewDealDataMenuStyle; the outer list is null until set, and
     * this class fixes no shape for the inner lists.
     */
    @Field(
        id = 13,
        name = "menu",
        required = false
    )

    public List<List<NewDealDataMenuStyle>> menu;
    @Field(
        id = 14,
        name = "smstitle",
        required = false
    )

    public String smstitle = "";
    @Field(
        id = 15,
        name = "isHourRoom",
        required = false
    )

    public Boolean isHourRoom = false;
    @Field(
        id = 16,
        name = "did",
        required = false
    )

    public String did = "";
    @Field(
        id = 17,
        name = "ctype",
        required = false
    )

    public Integer ctype = 0;
    @Field(
        id = 18,
        name = "subcate",
        required = false
    )

    public String subcate = "";
    @Field(
        id = 19,
        name = "poiids",
        required = false
    )

    public List<Integer> poiids;
    @Field(
        id = 20,
        name = "attrJson",
        required = false
    )

    public List<AttrJson> attrJson;
    /**
     * price is an Integer here but a Double in Deal, and deposit below is a Double, so copying
     * between the two classes needs an explicit conversion.
     */
    @Field(
        id = 21,
        name = "price",
        required = false
    )

    public Integer price = 0;
    @Field(
        id = 22,
        name = "digestion",
        required = false
    )

    public String digestion = "";
    @Field(
        id = 23,
        name = "imaitonUrl",
        required = false
    )

    public String imaitonUrl = "";
    @Field(
        id = 24,
        name = "slug",
        required = false
    )

    public String slug = "";
    @Field(
        id = 25,
        name = "rating",
        required = false
    )

    public Double rating = 0.0;
    @Field(
        id = 26,
        name = "channel",
        required = false
    )

    public String channel = "";
    @Field(
        id = 27,
        name = "nobooking",
        required = false
    )

    public Integer nobooking = 0;
    @Field(
        id = 28,
        name = "squareimgurl",
        required = false
    )

    public String squareimgurl = "";
    @Field(
        id = 29,
        name = "showtype",
        required = false
    )

    public String showtype = "";
    @Field(
        id = 30,
        name = "deposit",
        required = false
    )

    public Double deposit = 0.0;
    /**
     * solds is the only Long field and defaults to 0L.
     */
    @Field(
        id = 31,
        name = "solds",
        required = false
    )

    public Long solds = 0L;
    /**
     * campaigns is a plain String here with no default, whereas Deal holds a List of Campaigns
     * under the same name.
     */
    @Field(
        id = 32,
        name = "campaigns",
        required = false
    )

    public String campaigns;
}
