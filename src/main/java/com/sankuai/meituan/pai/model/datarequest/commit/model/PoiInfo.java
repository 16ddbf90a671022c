/*
 * Carries a new point between screens as both a Parcelable and a JSON bean. Setters fill it,
 * writeToParcel flattens the twelve fields in declaration order, and CREATOR rebuilds them in that
 * same order. Only the name and address have getters, so the other fields are read back only
 * through the parcel.
 */
package com.sankuai.meituan.pai.model.datarequest.commit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

/**
 * A new point as the street screens save it: its name, the located and the adjusted place
 * (degrees times 1E6), address, phone, the location's accuracy and the category's type id; a mall's
 * store also its floor, type and the mall as parent.
 */
@JsonBean
public class PoiInfo implements Parcelable {

    private String pointName;
    /**
     * Coordinates are int degrees times 1E6, so 116.397128 degrees becomes 116397128. The largest
     * longitude, 180 degrees, is 180000000, well inside the int range.
     */
    private int longitude;
    private int latitude;
    private int adjustLongitude;
    private int adjustLatitude;
    private String address;
    private String phone;
    private int accuracy;
    private int typeId;
    /**
     * Floor, type and parentId stay 0 unless set, and they are still written to the parcel.
     */
    private int floor;
    private int type;
    private long parentId;

    public String getPointName() {
        return pointName;
    }

    public String getAddress() {
        return address;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public void setAdjustLongitude(int adjustLongitude) {
        this.adjustLongitude = adjustLongitude;
    }

    public void setAdjustLatitude(int adjustLatitude) {
        this.adjustLatitude = adjustLatitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format, because a Parcel carries no field names.
        // Each write must match the read at the same position in CREATOR, and swapping two int
        // writes would silently swap their values.
        dest.writeString(pointName);
        dest.writeInt(longitude);
        dest.writeInt(latitude);
        dest.writeInt(adjustLongitude);
        dest.writeInt(adjustLatitude);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeInt(accuracy);
        dest.writeInt(typeId);
        dest.writeInt(floor);
        dest.writeInt(type);
        dest.writeLong(parentId);
    }

    public static final Parcelable.Creator<PoiInfo> CREATOR = new Parcelable.Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            PoiInfo info = new PoiInfo();
            // Assigns the private fields directly rather than through setters, and reads them in
            // exactly the write order above.
            info.pointName = in.readString();
            info.longitude = in.readInt();
            info.latitude = in.readInt();
            info.adjustLongitude = in.readInt();
            info.adjustLatitude = in.readInt();
            info.address = in.readString();
            info.phone = in.readString();
            info.accuracy = in.readInt();
            info.typeId = in.readInt();
            info.floor = in.readInt();
            info.type = in.readInt();
            info.parentId = in.readLong();
            return info;
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
