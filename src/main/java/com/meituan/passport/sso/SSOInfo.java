/*
 * Parcelable record of one app's signed-in user, passed between apps; writeToParcel and the Parcel
 * constructor must handle the same fields in the same order and types.
 */
package com.meituan.passport.sso;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sign-on record that this app shares with the trusted apps of the same maker: which app, and
 * the user signed in there.
 */
public class SSOInfo implements Parcelable {
    public String packagename;
    public long userid;
    public String username;
    public String mobile;
    public String token;

    public SSOInfo() {
    }

    /**
     * Reads in writeToParcel's order, a string, a long, then three strings; a new field has to be
     * added at the same place in both, or every later field reads the wrong data.
     */
    protected SSOInfo(Parcel in) {
        packagename = in.readString();
        userid = in.readLong();
        username = in.readString();
        mobile = in.readString();
        token = in.readString();
    }

    public static final Creator<SSOInfo> CREATOR = new Creator<SSOInfo>() {
        @Override
        public SSOInfo createFromParcel(Parcel in) {
            return new SSOInfo(in);
        }

        @Override
        public SSOInfo[] newArray(int size) {
            return new SSOInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packagename);
        dest.writeLong(userid);
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(token);
    }
}
