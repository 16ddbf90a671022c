/*
 * Firefly struct with six optional fields whose ids run 1 to 6 in declaration order; CREATOR lets
 * StructBase rebuild instances from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class KTV extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(KTV.class);

    @Field(
        id = 1,
        name = "ktvIUrl",
        required = false
    )
    public String ktvIUrl = "";

    @Field(
        id = 2,
        name = "ktvLowestPrice",
        required = false
    )
    public Double ktvLowestPrice = 0.0;

    @Field(
        id = 3,
        name = "ktvIconURL",
        required = false
    )
    public String ktvIconURL = "";

    @Field(
        id = 4,
        name = "tips",
        required = false
    )
    public String tips = "";

    /**
     * KTV是否支持预约
     */
    @Field(
        id = 5,
        name = "ktvAppointStatus",
        required = false
    )
    public Integer ktvAppointStatus = 0;

    /**
     * Unlike the other five fields, ktvBookUrl has no initializer, so it stays null unless set and
     * readers must check it before use.
     */
    @Field(
        id = 6,
        name = "ktvBookUrl",
        required = false
    )
    public String ktvBookUrl;
}
