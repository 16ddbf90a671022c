/*
 * Firefly struct with a single title field under id 1 that starts non-null; CREATOR lets
 * StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

/**
 * 入驻文案入口
 */
public class EntranceJO extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(EntranceJO.class);

    @Field(
        id = 1,
        name = "title",
        required = false
    )
    public String title = "";
}
