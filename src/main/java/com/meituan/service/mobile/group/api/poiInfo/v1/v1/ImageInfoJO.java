/*
 * Firefly struct with imgUrl and nextUrl under ids 1 and 2, both initialized non-null; CREATOR
 * lets StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

/**
 * 入驻文案图片
 */
public class ImageInfoJO extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(ImageInfoJO.class);

    @Field(
        id = 1,
        name = "imgUrl",
        required = false
    )
    public String imgUrl = "";

    @Field(
        id = 2,
        name = "nextUrl",
        required = false
    )
    public String nextUrl = "";
}
