/*
 * Wraps one LocToAddressResult so it can travel in a Parcel. The nested object is written with
 * writeParcelable and read back with readParcelable. The read needs a class loader that can find
 * LocToAddressResult.
 */
package com.sankuai.meituan.pai.findstore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocToAddressEntity implements Parcelable {

    public LocToAddressResult result;

    public LocToAddressEntity() {
    }

    protected LocToAddressEntity(Parcel in) {
        // The class loader of LocToAddressResult lets the Parcel find that class's CREATOR when it
        // rebuilds the nested object.
        result = in.readParcelable(LocToAddressResult.class.getClassLoader());
    }

    public static final Creator<LocToAddressEntity> CREATOR = new Creator<LocToAddressEntity>() {

        public LocToAddressEntity readEntity(Parcel in) {
            return new LocToAddressEntity(in);
        }

        public LocToAddressEntity[] newEntityArray(int size) {
            return new LocToAddressEntity[size];
        }

        @Override
        public LocToAddressEntity createFromParcel(Parcel source) {
            return readEntity(source);
        }

        @Override
        public LocToAddressEntity[] newArray(int size) {
            return newEntityArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.result, flags);
    }
}
