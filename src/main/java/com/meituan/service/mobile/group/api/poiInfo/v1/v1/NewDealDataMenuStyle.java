/*
 * Firefly struct with five optional String fields whose ids run 1 to 5 in declaration order, each
 * initialized non-null; CREATOR lets StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class NewDealDataMenuStyle extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(NewDealDataMenuStyle.class);

    @Field(
        id = 1,
        name = "content",
        required = false
    )

    public String content = "";
    @Field(
        id = 2,
        name = "total",
        required = false
    )

    public String total = "";
    /**
     * total and price are Strings, not numbers, so any arithmetic on them needs parsing first.
     */
    @Field(
        id = 3,
        name = "price",
        required = false
    )

    public String price = "";
    @Field(
        id = 4,
        name = "specification",
        required = false
    )

    public String specification = "";
    @Field(
        id = 5,
        name = "type",
        required = false
    )

    public String type = "";
}
