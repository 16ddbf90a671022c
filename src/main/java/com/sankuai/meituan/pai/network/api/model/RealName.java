/*
 * Holds a real-name status code and a name string and can be passed through an Android Parcel.
 * TYPE_HAVA_NAME (1) and TYPE_EMPTY_NAME (2) are the status values declared here. status is stored
 * as a plain int, so other values are not rejected.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class RealName implements Parcelable {
    public static final int TYPE_EMPTY_NAME = 2;
    public static final int TYPE_HAVA_NAME = 1;
    // 实名状态
    private int status;
    // 实名信息
    private String name;

    /**
     * Reads status then name, matching writeToParcel. Because a constructor is declared, Java adds
     * no implicit no-arg constructor.
     */
    protected RealName(Parcel in) {
        this.status = in.readInt();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static final Creator<RealName> CREATOR
            = new Creator<RealName>() {

        @Override
        public RealName createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public RealName[] newArray(int size) {
            return newArrayOf(size);
        }

        public RealName readFromParcel(Parcel in) {
            return new RealName(in);
        }

        public RealName[] newArrayOf(int size) {
            return new RealName[size];
        }
    };
}
