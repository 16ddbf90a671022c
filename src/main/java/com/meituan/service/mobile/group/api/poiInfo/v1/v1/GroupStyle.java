/*
 * Firefly struct with the same shape and ids as CouponStyle, with groupInfo in place of
 * couponInfo; CREATOR lets StructBase rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class GroupStyle extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(GroupStyle.class);

    @Field(
        id = 1,
        name = "showLength",
        required = false
    )

    public Integer showLength = 0;

    /**
     * groupInfo has no initializer and stays null until set, while the other two fields start
     * non-null.
     */
    @Field(
        id = 2,
        name = "groupInfo",
        required = false
    )

    public NewDealInfoStyle groupInfo;

    @Field(
        id = 3,
        name = "businessName",
        required = false
    )

    public String businessName = "";
}
