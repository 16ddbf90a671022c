package com.meituan.android.common.dfingerprint.collection.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Pairs a hash list with the count of files it was taken from.
 */
public class HashInfoWithNumber {

    @SerializedName(value = "hashList")
    private List<HashInfo> hashList;

    @SerializedName(value = "number")
    public int number;

    public HashInfoWithNumber(List<HashInfo> hashList, int number) {
        this.hashList = hashList;
        this.number = number;
    }
}
