/*
 * Base for the model classes here: it carries the shared isPresent flag, implements Android
 * Parcelable and the archive Decoding interface with empty hooks that subclasses override, and
 * turns any instance into JSON through one shared Gson.
 */
package com.dianping.model;

import com.google.gson.Gson;

public class BasicModel implements android.os.Parcelable, com.dianping.archive.Decoding {

    /**
     * Reads nothing from the parcel, since the parcel constructor consumes no data; the models
     * below each declare their own CREATOR.
     */
    public static final android.os.Parcelable.Creator<BasicModel> CREATOR = new android.os.Parcelable.Creator() {

        public BasicModel readModel(android.os.Parcel parcel) {
            return new BasicModel(parcel);
        }

        public BasicModel[] newModelArray(int size) {
            return new BasicModel[size];
        }


        @Override
        public Object createFromParcel(android.os.Parcel source) {
            return readModel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newModelArray(size);
        }
    };

    @com.google.gson.annotations.SerializedName("isPresent")
    public boolean isPresent;

    protected BasicModel() {

    }

    protected BasicModel(android.os.Parcel parcel) {

    }

    @Override
    public void decode(com.dianping.archive.Unarchiver u) throws com.dianping.archive.ArchiveException {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void appendJson(java.lang.StringBuilder sb) {
    }

    /**
     * Gson serializes by reflection over the runtime object's fields, so subclass fields such as
     * key or frame appear under their SerializedName names.
     */
    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {

    }

    static Gson gson;

    static {
        gson = new Gson();
    }
}
