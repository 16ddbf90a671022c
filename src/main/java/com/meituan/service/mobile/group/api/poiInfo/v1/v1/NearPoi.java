/*
 * Firefly struct that pairs count and distance, both defaulting to 0, with a list of NearPoiData
 * entries; CREATOR lets StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class NearPoi extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(NearPoi.class);

    @Field(
        id = 1,
        name = "count",
        required = false
    )
    public Integer count = 0;

    /**
     * data has no initializer and stays null when unset, so check it before iterating.
     */
    @Field(
        id = 2,
        name = "data",
        required = false
    )
    public List<NearPoiData> data;

    @Field(
        id = 3,
        name = "distance",
        required = false
    )
    public Integer distance = 0;

}
