/*
 * Holds one fetch result: the data string, the data list and the JS text by file name. It is
 * Parcelable, writing and reading data, dataList and js in that same order, which both sides must
 * keep.
 */
package com.dianping.picasso.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PicassoJSModel implements Parcelable{
    public String data;
    public String[] dataList;
    public HashMap<String, String> js;

    public PicassoJSModel() {

    }

    protected PicassoJSModel(Parcel in) {
        data = in.readString();
        dataList = in.createStringArray();
        // Restores js as a HashMap using the class loader of HashMap.
        js = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<PicassoJSModel> CREATOR = new Creator<PicassoJSModel>() {
        @Override
        public PicassoJSModel createFromParcel(Parcel in) {
            return new PicassoJSModel(in);
        }

        @Override
        public PicassoJSModel[] newArray(int size) {
            return new PicassoJSModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeStringArray(dataList);
        dest.writeMap(js);
    }
}
