package com.meituan.android.nom.lyingkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a caller tells the kernel about itself: its module (the business a call is made for) and a
 * description. Subclasses add their own CREATOR.
 */
public abstract class LyingkitExtraInfo implements Parcelable {
    private final String module;
    private final String description;

    protected LyingkitExtraInfo(String module, String description) {
        this.module = module;
        this.description = description;
    }

    protected LyingkitExtraInfo(Parcel in) {
        this.module = in.readString();
        this.description = in.readString();
    }

    public String getModule() {
        return module;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
