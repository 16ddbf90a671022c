/*
 * Empty StructBase subclass; CREATOR passes this class to StructBase.Creator to rebuild it from a
 * Parcel.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import android.os.Parcelable;

import com.meituan.firefly.android.StructBase;

public class SalesTag extends StructBase {

    public static final Parcelable.Creator CREATOR = new StructBase.Creator(SalesTag.class);
}
