/*
 * An entity registered with SweetStreetDao in DaoSession. Its stored fields mirror the
 * SWEET_STREET columns that MTOpenHelper creates, from _id through status. It also carries two UI
 * flags, isSelected and mEditState, which have no column but are still written to the Parcel.
 * Parcelable support lets a record move between screens. The parcel constructor and writeToParcel
 * must list the fields in the same order.
 */
package com.sankuai.meituan.pai.dao;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

public class SweetStreet implements Parcelable {
    /**
     * Boxed so it can be null before a row id exists. writeValue and readValue carry that null
     * through the Parcel, which writeLong could not.
     */
    private Long _id;
    private int taskid;
    private String streetName;
    @NotNull
    private String path;
    private long time;
    private int notFrontImage;
    private double lng;
    private double lat;
    private String poiName;
    private int isEdit;
    private long order;
    /**
     * Both JSON fields are kept as raw text; this class never parses them.
     */
    private String bizStatusJson;
    private String priceListJson;
    private String thumbnail;
    /** The mini program's record of the shot (its time, the task's time, submit id, sensors, location source ...), as JSON. */
    private String otherInfo;
    private int status;
    //------以下是为了ui
    public boolean isSelected = false;
    public boolean mEditState = false;


    public SweetStreet() {
    }

    /**
     * Reads in writeToParcel's order. The two UI bytes sit between priceListJson and thumbnail, so
     * a new field must go into the matching slot in both methods.
     */
    protected SweetStreet(Parcel in) {
        _id = (Long) in.readValue(Long.class.getClassLoader());
        taskid = in.readInt();
        streetName = in.readString();
        path = in.readString();
        time = in.readLong();
        notFrontImage = in.readInt();
        lng = in.readDouble();
        lat = in.readDouble();
        poiName = in.readString();
        isEdit = in.readInt();
        order = in.readLong();
        bizStatusJson = in.readString();
        priceListJson = in.readString();
        // readByte() != 0 reverses the 1-or-0 byte written for each boolean.
        isSelected = in.readByte() != 0;
        mEditState = in.readByte() != 0;
        thumbnail = in.readString();
        otherInfo = in.readString();
        status = in.readInt();
    }

    /**
     * Sets fourteen stored fields, from _id to thumbnail. otherInfo stays null and status stays 0
     * until their setters are called, and both UI flags start false.
     */
    public SweetStreet(Long _id, int taskid, String streetName, @NotNull String path,
                       long time, int notFrontImage, double lng, double lat, String poiName,
                       int isEdit, long order, String bizStatusJson, String priceListJson,
                       String thumbnail) {
        this._id = _id;
        this.taskid = taskid;
        this.streetName = streetName;
        this.path = path;
        this.time = time;
        this.notFrontImage = notFrontImage;
        this.lng = lng;
        this.lat = lat;
        this.poiName = poiName;
        this.isEdit = isEdit;
        this.order = order;
        this.bizStatusJson = bizStatusJson;
        this.priceListJson = priceListJson;
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value's type, so a null _id is read back as null rather than 0.
        dest.writeValue(_id);
        dest.writeInt(taskid);
        dest.writeString(streetName);
        dest.writeString(path);
        dest.writeLong(time);
        dest.writeInt(notFrontImage);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeString(poiName);
        dest.writeInt(isEdit);
        dest.writeLong(order);
        dest.writeString(bizStatusJson);
        dest.writeString(priceListJson);
        // Each boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (mEditState ? 1 : 0));
        dest.writeString(thumbnail);
        dest.writeString(otherInfo);
        dest.writeInt(status);
    }

    /**
     * Parcel uses this to rebuild single SweetStreet instances and arrays of them.
     */
    public static final Creator<SweetStreet> CREATOR = new Creator<SweetStreet>() {
        @Override
        public SweetStreet createFromParcel(Parcel in) {
            return new SweetStreet(in);
        }

        @Override
        public SweetStreet[] newArray(int size) {
            return new SweetStreet[size];
        }
    };

    public String getBizStatusJson() {
        return this.bizStatusJson;
    }

    public int getIsEdit() {
        return this.isEdit;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public int getNotFrontImage() {
        return this.notFrontImage;
    }

    public long getOrder() {
        return this.order;
    }

    @NotNull
    public String getPath() {
        return this.path;
    }

    public String getPoiName() {
        return this.poiName;
    }

    public String getPriceListJson() {
        return this.priceListJson;
    }

    public String getStreetName() {
        return this.streetName;
    }

    public int getTaskid() {
        return this.taskid;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public long getTime() {
        return this.time;
    }

    /**
     * Returns null until an id has been set through the constructor or set_id.
     */
    public Long get_id() {
        return this._id;
    }

    public void setBizStatusJson(String bizStatusJson) {
        this.bizStatusJson = bizStatusJson;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setNotFrontImage(int notFrontImage) {
        this.notFrontImage = notFrontImage;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setPath(@NotNull String path) {
        this.path = path;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPriceListJson(String priceListJson) {
        this.priceListJson = priceListJson;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * Accessors for the UI-only selection flag; no stored column changes.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Accessor for mEditState, which, like isSelected, lives only in memory and in the Parcel.
     */
    public boolean ismEditState() {
        return mEditState;
    }

    public void setmEditState(boolean mEditState) {
        this.mEditState = mEditState;
    }

    /**
     * otherInfo and status are filled only through their setters or the parcel constructor, never
     * by the long constructor.
     */
    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * Plain int with no range check here; it defaults to 0 when never set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
