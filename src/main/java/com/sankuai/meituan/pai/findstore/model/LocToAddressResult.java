/*
 * Carries one address string through an Android Parcel. writeToParcel writes the string, and
 * CREATOR reads it back through readEntity and the Parcel constructor.
 */
package com.sankuai.meituan.pai.findstore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocToAddressResult implements Parcelable {

    public String address;

    public LocToAddressResult() {
    }

    protected LocToAddressResult(Parcel in) {
        // A null address comes back as null, since Parcel's writeString and readString carry null.
        address = in.readString();
    }

    public static final Creator<LocToAddressResult> CREATOR = new Creator<LocToAddressResult>() {

        public LocToAddressResult readEntity(Parcel in) {
            return new LocToAddressResult(in);
        }

        public LocToAddressResult[] newEntityArray(int size) {
            return new LocToAddressResult[size];
        }

        @Override
        public LocToAddressResult createFromParcel(Parcel source) {
            return readEntity(source);
        }

        @Override
        public LocToAddressResult[] newArray(int size) {
            return newEntityArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
    }
}
