package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.util.StringUtils;

import java.util.List;

/**
 * A task point on the map: its name, address, position (degrees times 1E6, as the server sends
 * coordinates), distance in metres, the price range and price items, and its tags, the first of
 * which gives the task type.
 */
@JsonBean
public class TaskPoi implements Parcelable {
    private long id;
    private String pointName;
    private String address;
    private int latitude;
    private int longitude;
    private long distance;
    private String priceRange;
    private PriceItem priceItem;
    private PriceItem neighborPriceItem;
    private PriceItem notFoundPriceItem;
    private List<ZbTaskTagVo> tags;
    /** When the user booked this task here (the task list's book button); not sent, not parcelled. */
    private transient String bookingTime;

    public TaskPoi() {
    }

    /** Read order is the field order, as writeToParcel writes it; StreetPoi reads its own after. */
    protected TaskPoi(Parcel in) {
        this.id = in.readLong();
        this.pointName = in.readString();
        this.address = in.readString();
        this.latitude = in.readInt();
        this.longitude = in.readInt();
        this.distance = in.readLong();
        this.priceRange = in.readString();
        this.priceItem = in.readParcelable(PriceItem.class.getClassLoader());
        this.neighborPriceItem = in.readParcelable(PriceItem.class.getClassLoader());
        this.notFoundPriceItem = in.readParcelable(PriceItem.class.getClassLoader());
        this.tags = in.createTypedArrayList(ZbTaskTagVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Through the getters, so a subclass's own point (the map's AggregatePoi) goes in the parcel.
        dest.writeLong(getId());
        dest.writeString(getPointName());
        dest.writeString(getAddress());
        dest.writeInt((int) Math.round(getLatitudeValue() * 1E6));
        dest.writeInt((int) Math.round(getLongitudeValue() * 1E6));
        dest.writeLong(this.distance);
        dest.writeString(this.priceRange);
        dest.writeParcelable(this.priceItem, flags);
        dest.writeParcelable(this.neighborPriceItem, flags);
        dest.writeParcelable(this.notFoundPriceItem, flags);
        dest.writeTypedList(this.tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TaskPoi> CREATOR = new Parcelable.Creator<TaskPoi>() {
        @Override
        public TaskPoi createFromParcel(Parcel source) {
            return new TaskPoi(source);
        }

        @Override
        public TaskPoi[] newArray(int size) {
            return new TaskPoi[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getPointName() {
        return pointName;
    }

    public String getAddress() {
        return address;
    }

    /** In degrees. */
    public double getLatitudeValue() {
        return StringUtils.getLitude(latitude);
    }

    /** In degrees. */
    public double getLongitudeValue() {
        return StringUtils.getLitude(longitude);
    }

    /** In metres. */
    public long getDistance() {
        return distance;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public PriceItem getPriceItem() {
        return priceItem;
    }

    public void setPriceItem(PriceItem priceItem) {
        this.priceItem = priceItem;
    }

    public PriceItem getNeighborPriceItem() {
        return neighborPriceItem;
    }

    public PriceItem getNotFoundPriceItem() {
        return notFoundPriceItem;
    }

    public List<ZbTaskTagVo> getTags() {
        return tags;
    }

    public void setTags(List<ZbTaskTagVo> tags) {
        this.tags = tags;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }
}
