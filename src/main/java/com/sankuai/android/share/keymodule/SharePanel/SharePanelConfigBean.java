/*
 * Carries share-panel settings across Android Parcels: an extra image, a jump URL, an activity
 * title and a string map of bubbles. writeToParcel and the Parcel constructor must use the same
 * field order: image, jump URL, map, title. The CREATOR passes each incoming Parcel to that
 * constructor.
 */
package com.sankuai.android.share.keymodule.SharePanel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class SharePanelConfigBean implements Parcelable {

    public String extraImage;
    public String extraJumpUrl;
    public String activityTitleString;
    /**
     * Starts as an empty map, but both constructors replace it, and the second one stores whatever
     * map it is given, including null.
     */
    public HashMap<String, String> bubbleMap = new HashMap<>();

    /**
     * Reads fields in the exact order writeToParcel writes them, so any change to one needs the
     * same change to the other.
     */
    public SharePanelConfigBean(Parcel in) {
        extraImage = in.readString();
        extraJumpUrl = in.readString();
        // Rebuilds the map with the class loader of HashMap, which can resolve the String keys and
        // values this map holds.
        bubbleMap = in.readHashMap(HashMap.class.getClassLoader());
        activityTitleString = in.readString();
    }

    public SharePanelConfigBean(HashMap<String, String> bubbleMap, String extraImage, String extraJumpUrl, String activityTitleString) {
        this.bubbleMap = bubbleMap;
        this.extraImage = extraImage;
        this.extraJumpUrl = extraJumpUrl;
        this.activityTitleString = activityTitleString;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(extraImage);
        parcel.writeString(extraJumpUrl);
        parcel.writeMap(bubbleMap);
        parcel.writeString(activityTitleString);
    }

    public String getExtraImage() {
        return extraImage;
    }

    public String getExtraJumpUrl() {
        return extraJumpUrl;
    }

    public void setExtraImage(String extraImage) {
        this.extraImage = extraImage;
    }

    public void setExtraJumpUrl(String extraJumpUrl) {
        this.extraJumpUrl = extraJumpUrl;
    }

    public HashMap<String, String> getBubbleMap() {
        return bubbleMap;
    }

    public void setBubbleMap(HashMap<String, String> bubbleMap) {
        this.bubbleMap = bubbleMap;
    }

    public String getActivityTitleString() {
        return activityTitleString;
    }

    public void setActivityTitleString(String activityTitleString) {
        this.activityTitleString = activityTitleString;
    }

    /**
     * Raw-typed creator whose createFromParcel and newArray delegate to the typed helpers below,
     * so the Parcel constructor does the actual reading.
     */
    public static final Parcelable.Creator<SharePanelConfigBean> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newBeanArray(i);
        }

        public SharePanelConfigBean readFromParcel(Parcel parcel) {
            return new SharePanelConfigBean(parcel);
        }

        public SharePanelConfigBean[] newBeanArray(int size) {
            return new SharePanelConfigBean[size];
        }

    };

}
