/*
 * Firefly struct with two optional lists, one of Newbusiness structs and one of Strings; CREATOR
 * lets StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class Extra extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(Extra.class);

    @Field(
        id = 1,
        name = "newbusiness",
        required = false
    )
    public List<Newbusiness> newbusiness;

    /**
     * Neither list has an initializer, so both start null and need a check before iteration.
     */
    @Field(
        id = 2,
        name = "icons",
        required = false
    )
    public List<String> icons;
}
