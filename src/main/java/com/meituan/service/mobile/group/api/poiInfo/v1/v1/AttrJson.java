/*
 * Firefly struct with three optional fields whose ids and names come from the Field annotations;
 * CREATOR lets StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class AttrJson extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(AttrJson.class);

    @Field(
        id = 1,
        name = "iconname",
        required = false
    )
    public String iconname;

    /**
     * Ids come from the annotations, not from declaration order: key carries 3 and status carries
     * 2.
     */
    @Field(
        id = 3,
        name = "key",
        required = false
    )
    public Integer key;

    @Field(
        id = 2,
        name = "status",
        required = false
    )
    public Integer status;

}
