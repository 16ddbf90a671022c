/*
 * Describes a touring place with a name, info, opening time, star rating and detail text as
 * strings, plus a market price. Each is an optional numbered field that starts empty or at zero.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class Tour extends StructBase {
    public static final Parcelable.Creator CREATOR = new Creator(Tour.class);

    @Field(id = 1,name = "tourPlaceName",required = false)
    public String tourPlaceName = "";

    @Field(id = 2,name = "tourInfo",required = false)
    public String tourInfo = "";

    @Field(id = 3,name = "tourOpenTime",required = false)
    public String tourOpenTime = "";

    /**
     * This is the only non-string field, so its initial value is 0d instead of an empty string.
     */
    @Field(id = 4,name = "tourMarketPrice",required = false)
    public Double tourMarketPrice = 0d;

    @Field(id = 5,name = "tourPlaceStar",required = false)
    public String tourPlaceStar = "";

    @Field(id = 6,name = "tourDetailDesc",required = false)
    public String tourDetailDesc = "";
}
