package com.meituan.passport.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A second confirmation that the server asks for: the page to post param to, the address that
 * the page goes to on success, and the user's ticket (the message of a failure).
 */
public class YodaConfirmData implements Parcelable {
    public String jumpUrl;
    public String param;
    public String succCallbackUrl;
    public String userTicket;

    public YodaConfirmData() {
    }

    protected YodaConfirmData(Parcel in) {
        jumpUrl = in.readString();
        param = in.readString();
        succCallbackUrl = in.readString();
        userTicket = in.readString();
    }

    public static final Creator<YodaConfirmData> CREATOR = new Creator<YodaConfirmData>() {
        @Override
        public YodaConfirmData createFromParcel(Parcel in) {
            return new YodaConfirmData(in);
        }

        @Override
        public YodaConfirmData[] newArray(int size) {
            return new YodaConfirmData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jumpUrl);
        dest.writeString(param);
        dest.writeString(succCallbackUrl);
        dest.writeString(userTicket);
    }
}
