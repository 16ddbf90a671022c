/*
 * Groups a list of PoiInfo records under a first-level category id, name and count. The number and
 * string fields start as zero or empty, while poiList stays null until assigned.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class SubPoi extends StructBase {
    public static final Parcelable.Creator CREATOR = new Creator(SubPoi.class);

    @Field(id = 1,name = "firstCateId",required = false)
    public Integer firstCateId = 0;

    @Field(id = 2,name = "count",required = false)
    public Integer count = 0;

    @Field(id = 3,name = "firstCateName",required = false)
    public String firstCateName = "";

    @Field(id = 4,name = "poiList",required = false)
    public List<PoiInfo> poiList;
}
