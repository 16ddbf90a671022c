/*
 * Holds a name and a city string as a Parcelable, so that GetAddressToLocEntity can write arrays
 * of it with writeTypedArray. Fields are written name first, then city. The Parcel constructor
 * must read them in that order, or the two values swap.
 */
package com.sankuai.meituan.pai.findstore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoctionResultEntity implements Parcelable {

    public String name;
    public String city;

    public LoctionResultEntity() {
    }

    protected LoctionResultEntity(Parcel in) {
        name = in.readString();
        city = in.readString();
    }

    /**
     * GetAddressToLocEntity hands this creator to createTypedArray to rebuild its results array.
     */
    public static final Creator<LoctionResultEntity> CREATOR = new Creator<LoctionResultEntity>() {

        public LoctionResultEntity readEntity(Parcel in) {
            return new LoctionResultEntity(in);
        }

        public LoctionResultEntity[] newEntityArray(int size) {
            return new LoctionResultEntity[size];
        }

        @Override
        public LoctionResultEntity createFromParcel(Parcel source) {
            return readEntity(source);
        }

        @Override
        public LoctionResultEntity[] newArray(int size) {
            return newEntityArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(city);
    }
}
