/*
 * Firefly struct with four optional fields whose ids run 1 to 4 in declaration order. Each starts
 * non-null: cateName is an empty String and the three Integers are 0. CREATOR lets StructBase
 * rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class NearPoiData extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(NearPoiData.class);

    @Field(
        id = 1,
        name = "cateName",
        required = false
    )
    public String cateName = "";

    @Field(
        id = 2,
        name = "cateId",
        required = false
    )
    public Integer cateId = 0;

    @Field(
        id = 3,
        name = "parentID",
        required = false
    )
    public Integer parentID = 0;

    @Field(
        id = 4,
        name = "count",
        required = false
    )
    public Integer count = 0;

}
