/*
 * Carries a count and a list of TopicListData entries. The count starts at zero and the list stays
 * null until assigned.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

import java.util.List;

public class TopicList extends StructBase {
    public static final Parcelable.Creator CREATOR = new Creator(TopicList.class);

    @Field(id = 1,name = "count",required = false)
    public Integer count = 0;

    @Field(id = 2,name = "data",required = false)
    public List<TopicListData> data;
}
