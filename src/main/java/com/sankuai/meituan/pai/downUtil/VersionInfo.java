/*
 * Holds one update-check answer (version number, change log, version name, download URL, force
 * flag, checksum), filled by Gson from the update response and sent between components as a
 * Parcelable.
 */
package com.sankuai.meituan.pai.downUtil;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable {
    private boolean isUpdated;

    private int currentVersion;

    /**
     * The default is an empty string rather than null, but it is null again after unparceling a
     * null value or when Gson is given an explicit null.
     */
    private String changeLog = "";

    private String versionname = "";

    private String appurl;

    /**
     * This is kept as an int as delivered, not a boolean, so callers compare it with the values
     * the server sends.
     */
    private int forceupdate;

    private String md5;

    public VersionInfo() {
    }

    public int getForceupdate() {
        return forceupdate;
    }

    public void setForceupdate(int forceupdate) {
        this.forceupdate = forceupdate;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes into the Parcel as one byte, 1 or 0, and the constructor reads any
        // non-zero byte as true.
        dest.writeByte(isUpdated ? (byte) 1 : (byte) 0);
        dest.writeInt(currentVersion);
        dest.writeString(changeLog);
        dest.writeString(versionname);
        dest.writeString(appurl);
        dest.writeInt(forceupdate);
        dest.writeString(md5);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, because a Parcel has no
     * keys, so any reordering shifts every later field.
     */
    protected VersionInfo(Parcel in) {
        isUpdated = in.readByte() != 0;
        currentVersion = in.readInt();
        changeLog = in.readString();
        versionname = in.readString();
        appurl = in.readString();
        forceupdate = in.readInt();
        md5 = in.readString();
    }

    /**
     * Android requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
