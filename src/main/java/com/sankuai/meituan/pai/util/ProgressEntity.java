/*
 * Parcelable holder for a current progress, its total, a state code and a loaded flag, so it can
 * travel in intents and bundles.
 */
package com.sankuai.meituan.pai.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressEntity implements Parcelable {
    public static final Parcelable.Creator<ProgressEntity> CREATOR = new Parcelable.Creator<ProgressEntity>() {
        @Override
        public ProgressEntity createFromParcel(Parcel in) {
            return new ProgressEntity(in);
        }

        @Override
        public ProgressEntity[] newArray(int size) {
            return new ProgressEntity[size];
        }
    };
    public int curProgress;
    public int totalProgress;
    /**
     * Stays -1 until it is assigned.
     */
    public int state = -1;
    public boolean isLoaded = false;

    public ProgressEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods.
     */
    protected ProgressEntity(Parcel in) {
        curProgress = in.readInt();
        totalProgress = in.readInt();
        state = in.readInt();
        isLoaded = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(curProgress);
        dest.writeInt(totalProgress);
        dest.writeInt(state);
        // The boolean is written as a byte of 1 or 0, and any non-zero byte is read back as true.
        dest.writeByte((byte) (isLoaded ? 1 : 0));
    }

}
