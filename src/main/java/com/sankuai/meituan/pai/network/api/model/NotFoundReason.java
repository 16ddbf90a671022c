package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

/**
 * A reason the user may give for a store not found: its text, picked from the list the server
 * gives (steps/NotFoundReasonListActivity) and handed back to the not-found page.
 */
@JsonBean
public class NotFoundReason implements Parcelable {

    private String reason;

    public String getReason() {
        return reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reason);
    }

    public static final Parcelable.Creator<NotFoundReason> CREATOR = new Parcelable.Creator<NotFoundReason>() {
        @Override
        public NotFoundReason createFromParcel(Parcel in) {
            NotFoundReason reason = new NotFoundReason();
            reason.reason = in.readString();
            return reason;
        }

        @Override
        public NotFoundReason[] newArray(int size) {
            return new NotFoundReason[size];
        }
    };
}
