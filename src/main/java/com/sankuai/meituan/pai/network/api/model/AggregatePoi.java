package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

/**
 * A point of the home map: type 1 is a single task point (its tag icon, its info window), type 0
 * a group of points shown as a bubble with its name, which zooms in when tapped.
 */
@JsonBean
public class AggregatePoi extends TaskPoi {
    private int type;

    public AggregatePoi() {
    }

    /** TaskPoi's fields first, then the type. */
    protected AggregatePoi(Parcel in) {
        super(in);
        this.type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
    }

    public static final Parcelable.Creator<AggregatePoi> CREATOR = new Parcelable.Creator<AggregatePoi>() {
        @Override
        public AggregatePoi createFromParcel(Parcel source) {
            return new AggregatePoi(source);
        }

        @Override
        public AggregatePoi[] newArray(int size) {
            return new AggregatePoi[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
