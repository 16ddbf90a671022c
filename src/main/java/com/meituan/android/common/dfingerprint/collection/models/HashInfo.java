/*
 * Holds one file hash and its modification time, which Gson writes under the keys "hash" and
 * "time".
 */
package com.meituan.android.common.dfingerprint.collection.models;

import com.google.gson.annotations.SerializedName;

/**
 * A file's hash with its modification time.
 */
public class HashInfo {

    @SerializedName(value = "hash")
    private String hash;

    @SerializedName(value = "time")
    private long time;

    public HashInfo(String hash, long time) {
        this.hash = hash;
        this.time = time;
    }
}
