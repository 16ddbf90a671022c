package com.sankuai.meituan.pai.model.datarequest.commit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a PhotoInfo back in the order PhotoInfo.writeToParcel writes it: type, path, hash, url.
 */
class PhotoInfoCreator implements Parcelable.Creator<PhotoInfo> {

    @Override
    public PhotoInfo createFromParcel(Parcel source) {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setType(source.readInt());
        photoInfo.setPath(source.readString());
        photoInfo.setHash(source.readString());
        photoInfo.setUrl(source.readString());
        return photoInfo;
    }

    @Override
    public PhotoInfo[] newArray(int size) {
        return new PhotoInfo[size];
    }
}
