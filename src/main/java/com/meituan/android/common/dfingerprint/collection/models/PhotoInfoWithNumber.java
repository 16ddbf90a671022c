/*
 * Gson-serialized holder pairing a list of PhotoInfo entries with a count, under the keys
 * "photoList" and "number". The count is set independently and is not derived from the list size.
 */
package com.meituan.android.common.dfingerprint.collection.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoInfoWithNumber {

    @SerializedName(value = "photoList")
    private List<PhotoInfo> photoList;

    @SerializedName(value = "number")
    public int number;

    public PhotoInfoWithNumber(List<PhotoInfo> photoList, int number) {
        this.photoList = photoList;
        this.number = number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPhotoList(List<PhotoInfo> photoList) {
        this.photoList = photoList;
    }
}
