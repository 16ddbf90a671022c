/*
 * Wraps the single versioninfo object of the update response so that Gson can map the JSON's top
 * level, and nests it in a Parcel.
 */
package com.sankuai.meituan.pai.downUtil;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionRes implements Parcelable {
    public VersionInfo versioninfo;

    public VersionRes() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested object is written with its class name, so it can be null.
        dest.writeParcelable(versioninfo, flags);
    }

    protected VersionRes(Parcel in) {
        // VersionInfo's class loader lets readParcelable find its CREATOR.
        versioninfo = in.readParcelable(VersionInfo.class.getClassLoader());
    }

    public static final Creator<VersionRes> CREATOR = new Creator<VersionRes>() {
        @Override
        public VersionRes createFromParcel(Parcel in) {
            return new VersionRes(in);
        }

        @Override
        public VersionRes[] newArray(int size) {
            return new VersionRes[size];
        }
    };
}
