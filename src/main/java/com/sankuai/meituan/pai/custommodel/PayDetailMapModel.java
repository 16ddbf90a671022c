/*
 * Holds one date and its list of PayDetail entries. Gson fills them from the JSON keys "date" and
 * "payDetails". As a Parcelable, the object can pass between Android components. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them: date, then the
 * typed list.
 */
package com.sankuai.meituan.pai.custommodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.pai.model.PayDetail;

import java.util.ArrayList;

public class PayDetailMapModel implements Parcelable {
    @SerializedName("date")
    public String date;
    @SerializedName("payDetails")
    public ArrayList<PayDetail> payDetails;

    public PayDetailMapModel() {
    }

    protected PayDetailMapModel(Parcel in) {
        date = in.readString();
        // If a null list was written, createTypedArrayList returns null, so payDetails can be null
        // after unparceling.
        payDetails = in.createTypedArrayList(PayDetail.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeTypedList(payDetails);
    }

    public static final Creator<PayDetailMapModel> CREATOR = new Creator<PayDetailMapModel>() {
        @Override
        public PayDetailMapModel createFromParcel(Parcel in) {
            return new PayDetailMapModel(in);
        }

        @Override
        public PayDetailMapModel[] newArray(int size) {
            return new PayDetailMapModel[size];
        }
    };

}
