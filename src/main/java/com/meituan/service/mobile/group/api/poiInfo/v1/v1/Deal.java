/*
 * Firefly struct with fifteen optional fields. Most scalars start with non-null defaults, while
 * id, the map, the lists and salestag start null and need a check before use. CREATOR lets
 * StructBase rebuild instances from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;
import java.util.Map;

public class Deal extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(Deal.class);

    @Field(
        id = 1,
        name = "dt",
        required = false
    )
    public Integer dt = 0;

    @Field(
        id = 3,
        name = "cate",
        required = false
    )
    public String cate = "";

    @Field(
        id = 4,
        name = "ctype",
        required = false
    )
    public Integer ctype = 0;

    @Field(
        id = 5,
        name = "mealcount",
        required = false
    )
    public String mealcount = "";

    @Field(
        id = 6,
        name = "subcate",
        required = false
    )
    public String subcate = "";

    /**
     * Declared after id 6 but carries id 2, because ids come from the annotation and not from
     * field order. Keys are Integers and values are Strings.
     */
    @Field(
        id = 2,
        name = "optionalattrs",
        required = false
    )
    public Map<Integer, String> optionalattrs;

    @Field(
        id = 7,
        name = "campaigns",
        required = false
    )
    public List<Campaigns> campaigns;

    @Field(
        id = 8,
        name = "title",
        required = false
    )
    public String title = "";

    /**
     * price is a Double here, while NewDealDataStyle declares its price as an Integer, so moving
     * values between the two classes needs an explicit conversion.
     */
    @Field(
        id = 9,
        name = "price",
        required = false
    )
    public Double price = 0.0;

    @Field(
        id = 10,
        name = "nobooking",
        required = false
    )
    public Integer nobooking = 0;

    @Field(
        id = 11,
        name = "poiids",
        required = false
    )
    public List<Integer> poiids;

    @Field(
        id = 12,
        name = "salestag",
        required = false
    )
    public SalesTag salestag;

    @Field(
        id = 13,
        name = "festcanuse",
        required = false
    )
    public Integer festcanuse = 0;

    /**
     * Unlike the other Integer fields, id has no default and reads as null when unset.
     */
    @Field(
        id = 14,
        name = "id",
        required = false
    )
    public Integer id;

    @Field(
        id = 15,
        name = "attrJson",
        required = false
    )
    public List<AttrJson> attrJson;
}
