/*
 * Groups four nested Firefly structs, EntranceJO, ImageInfoJO, MoreInfoJO and SettleNowJO, under
 * ids 1 to 4. None has an initializer, so each is null until set, and readers must check every
 * one; CREATOR lets StructBase rebuild the whole tree from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

/**
 * 入驻文案数据
 */
public class MerchantSettleInfo extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(MerchantSettleInfo.class);

    @Field(
        id = 1,
        name = "entranceJO",
        required = false
    )
    public EntranceJO entranceJO;

    @Field(
        id = 2,
        name = "imageInfoJO",
        required = false
    )
    public ImageInfoJO imageInfoJO;

    @Field(
        id = 3,
        name = "moreInfoJO",
        required = false
    )
    public MoreInfoJO moreInfoJO;

    @Field(
        id = 4,
        name = "settleNowJO",
        required = false
    )
    public SettleNowJO settleNowJO;
}
