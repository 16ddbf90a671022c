/*
 * Firefly struct with title and nextUrl under ids 1 and 2, both initialized non-null on
 * construction; CREATOR lets StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

/**
 * 查看更多信息
 */
public class MoreInfoJO extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(MoreInfoJO.class);

    @Field(
        id = 1,
        name = "title",
        required = false
    )
    public String title = "";

    @Field(
        id = 2,
        name = "nextUrl",
        required = false
    )
    public String nextUrl = "";
}
