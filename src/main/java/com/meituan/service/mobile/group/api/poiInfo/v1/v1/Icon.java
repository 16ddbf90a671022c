/*
 * Firefly struct with two String fields named iphone and android under ids 1 and 2, both
 * initialized non-null; CREATOR lets StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class Icon extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(Icon.class);

    @Field(
        id = 1,
        name = "iphone",
        required = false
    )
    public String iphone = "";

    @Field(
        id = 2,
        name = "android",
        required = false
    )
    public String android = "";
}
