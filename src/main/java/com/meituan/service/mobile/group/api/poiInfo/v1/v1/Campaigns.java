/*
 * Firefly struct with five optional fields, four Strings and one Integer; CREATOR lets StructBase
 * rebuild it from a Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;
import com.meituan.firefly.annotations.Field;

public class Campaigns extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(Campaigns.class);

    /**
     * Declaration order does not match the ids, which run 5, 4, 1, 2, 3 here. No field has an
     * initializer, so each starts null.
     */
    @Field(
        id = 5,
        name = "infourl",
        required = false
    )
    public String infourl;

    @Field(
        id = 4,
        name = "logo",
        required = false
    )
    public String logo;

    @Field(
        id = 1,
        name = "longtitle",
        required = false
    )
    public String longtitle;

    @Field(
        id = 2,
        name = "tag",
        required = false
    )
    public String tag;

    @Field(
        id = 3,
        name = "type",
        required = false
    )
    public Integer type;
}
