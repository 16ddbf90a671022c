/*
 * Holds a record of a main title, a subtitle, a picture URL and a next URL, each an optional
 * numbered field that starts as an empty string.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class SparkleData extends StructBase {
    /**
     * Android looks up the public static CREATOR field by name when it rebuilds this class from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Creator(SparkleData.class);

    @Field(id = 1,name = "primeTitle",required = false)
    public String primeTitle = "";

    @Field(id = 2,name = "subTitle",required = false)
    public String subTitle = "";

    @Field(id = 3,name = "picUrl",required = false)
    public String picUrl = "";

    @Field(id = 4,name = "nextUrl",required = false)
    public String nextUrl = "";
}
