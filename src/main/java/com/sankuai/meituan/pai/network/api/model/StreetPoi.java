package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class StreetPoi extends TaskPoi {
    /**
     * super consumes TaskPoi's fields first, and only then are poiId and taskId read. Any change
     * to TaskPoi's parcel layout shifts these reads.
     */
    protected StreetPoi(Parcel in) {
        super(in);
        this.poiId = in.readLong();
        this.taskId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must be written before the subclass ones to mirror the
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.poiId);
        dest.writeInt(this.taskId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 现场采集poiId
    private long poiId;
    // 现场采集taskId
    private int taskId;

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * This has its own CREATOR so that unparceling yields a StreetPoi rather than a TaskPoi.
     */
    public static final Parcelable.Creator<StreetPoi> CREATOR
            = new Parcelable.Creator<StreetPoi>() {

        @Override
        public StreetPoi createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public StreetPoi[] newArray(int size) {
            return newArrayOf(size);
        }

        public StreetPoi readFromParcel(Parcel in) {
            return new StreetPoi(in);
        }

        public StreetPoi[] newArrayOf(int size) {
            return new StreetPoi[size];
        }
    };
}
