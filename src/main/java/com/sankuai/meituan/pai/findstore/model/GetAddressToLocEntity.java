/*
 * Holds an array of LoctionResultEntity entries plus an address, a status code and a message, and
 * can be written to and rebuilt from an Android Parcel. writeToParcel and the Parcel constructor
 * use the same field order, because a Parcel gives values back by position.
 */
package com.sankuai.meituan.pai.findstore.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GetAddressToLocEntity implements Parcelable {

    public LoctionResultEntity[] results;
    public String address;
    public int status;
    public String message;

    public GetAddressToLocEntity() {
    }

    protected GetAddressToLocEntity(Parcel in) {
        // createTypedArray rebuilds each element through LoctionResultEntity.CREATOR, which pairs
        // with writeTypedArray in writeToParcel.
        results = in.createTypedArray(LoctionResultEntity.CREATOR);
        address = in.readString();
        status = in.readInt();
        message = in.readString();
    }

    /**
     * Android finds this field by its name; createFromParcel and newArray only forward to
     * readEntity and newEntityArray.
     */
    public static final Creator<GetAddressToLocEntity> CREATOR = new Creator<GetAddressToLocEntity>() {

        public GetAddressToLocEntity readEntity(Parcel in) {
            return new GetAddressToLocEntity(in);
        }

        public GetAddressToLocEntity[] newEntityArray(int size) {
            return new GetAddressToLocEntity[size];
        }

        @Override
        public GetAddressToLocEntity createFromParcel(Parcel source) {
            return readEntity(source);
        }

        @Override
        public GetAddressToLocEntity[] newArray(int size) {
            return newEntityArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(results, flags);
        dest.writeString(address);
        dest.writeInt(status);
        dest.writeString(message);
    }
}
