package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
        this.frontPrice = in.readInt();
        this.phonePrice = in.readInt();
        this.phoneOptional = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must be written before the subclass ones to mirror the
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.poiId);
        dest.writeInt(this.taskId);
        dest.writeInt(this.frontPrice);
        dest.writeInt(this.phonePrice);
        dest.writeInt(this.phoneOptional ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 现场采集poiId
    private long poiId;
    // 现场采集taskId
    private int taskId;
    // What the door-front and the phone photo pay, in cents, and whether the phone photo may be left out
    private int frontPrice;
    private int phonePrice;
    private boolean phoneOptional;

    /** The points, nearest first (the list itself, sorted). */
    public static List<StreetPoi> sortPoiWithDistance(List<StreetPoi> pois) {
        Collections.sort(pois, new Comparator<StreetPoi>() {
            @Override
            public int compare(StreetPoi a, StreetPoi b) {
                return Long.compare(a.getDistance(), b.getDistance());
            }
        });
        return pois;
    }

    /** What shooting the point pays, in cents: its price item's price, 0 without one. */
    public int getPrice() {
        return getPriceItem() == null ? 0 : getPriceItem().getPrice();
    }

    /** What reporting the point not found pays, in cents, 0 without a price for it. */
    public int getNotFoundPrice() {
        return getNotFoundPriceItem() == null ? 0 : getNotFoundPriceItem().getPrice();
    }

    public int getFrontPrice() {
        return frontPrice;
    }

    public int getPhonePrice() {
        return phonePrice;
    }

    public boolean isPhoneOptional() {
        return phoneOptional;
    }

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
