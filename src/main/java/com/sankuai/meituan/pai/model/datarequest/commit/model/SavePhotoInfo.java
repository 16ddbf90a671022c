package com.sankuai.meituan.pai.model.datarequest.commit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

/**
 * A photo as a saved, not yet committed task keeps it: its type, local path and hash. It is
 * parcelled in that order, as the new-POI screens hand it on; the take-photo pages add where it was
 * shot (millionths of a degree) and the accuracy in metres.
 */
@JsonBean
public class SavePhotoInfo implements Parcelable {

    private int type;
    private String path;
    private String hash;
    private int lat;
    private int lng;
    private int acc;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLat(int lat) {
        this.lat = lat;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }

    public void setAcc(int acc) {
        this.acc = acc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(hash);
        dest.writeInt(lat);
        dest.writeInt(lng);
        dest.writeInt(acc);
    }

    public static final Parcelable.Creator<SavePhotoInfo> CREATOR = new Parcelable.Creator<SavePhotoInfo>() {
        @Override
        public SavePhotoInfo createFromParcel(Parcel in) {
            SavePhotoInfo info = new SavePhotoInfo();
            info.type = in.readInt();
            info.path = in.readString();
            info.hash = in.readString();
            info.lat = in.readInt();
            info.lng = in.readInt();
            info.acc = in.readInt();
            return info;
        }

        @Override
        public SavePhotoInfo[] newArray(int size) {
            return new SavePhotoInfo[size];
        }
    };
}
