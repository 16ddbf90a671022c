/*
 * Carries one photo's data between Android components as a Parcelable.
 */
package com.sankuai.meituan.pai.camera.picedit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable {

    public PhotoInfo() {

    }

    public String photoUrl;
    public String poiName;
    public int lng;
    public int lat;
    public long shootingTime;
    public int notFrontImage;
    public String bizStatus;
    public String[] photoType;
    public String picKey;
    /** The shot's own record from the mini program (its sensors, location source ...), as JSON. */
    public String ext;




    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them. A field
     * added to one method must be added at the same place in the other, or every later field is
     * read wrongly.
     */
    protected PhotoInfo(Parcel in) {
        photoUrl = in.readString();
        poiName = in.readString();
        lng = in.readInt();
        lat = in.readInt();
        shootingTime = in.readLong();
        notFrontImage = in.readInt();
        bizStatus = in.readString();
        // Paired with writeStringArray, so a null array comes back as null and an empty array as
        // empty.
        photoType = in.createStringArray();
        picKey = in.readString();
        ext = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoUrl);
        dest.writeString(poiName);
        dest.writeInt(lng);
        dest.writeInt(lat);
        dest.writeLong(shootingTime);
        dest.writeInt(notFrontImage);
        dest.writeString(bizStatus);
        dest.writeStringArray(photoType);
        dest.writeString(picKey);
        dest.writeString(ext);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };




}
