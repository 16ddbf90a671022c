/*
 * Holds a total count and two lists of TaskGroupData, stickList and list, as public fields, and
 * can be parceled. writeToParcel writes the count and then both lists, and the protected
 * constructor reads them back in that same order.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.model.TaskGroupData;

import java.util.ArrayList;

@JsonBean
public class TaskGroups implements Parcelable {
    // 总条数
    public long totalCnt;
    public ArrayList<TaskGroupData> stickList;
    public ArrayList<TaskGroupData> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.totalCnt);
        // writeTypedList stores no class names, so the reader must supply TaskGroupData.CREATOR. A
        // null list round-trips as null.
        dest.writeTypedList(this.stickList);
        dest.writeTypedList(this.list);
    }

    /**
     * The no-arg constructor leaves totalCnt at 0 and both lists null.
     */
    public TaskGroups() {
    }

    /**
     * Reads the count, then stickList, then list. Because both lists hold the same type, swapping
     * the two list reads would silently exchange their contents.
     */
    protected TaskGroups(Parcel in) {
        this.totalCnt = in.readLong();
        this.stickList = in.createTypedArrayList(TaskGroupData.CREATOR);
        this.list = in.createTypedArrayList(TaskGroupData.CREATOR);
    }

    public static final Creator<TaskGroups> CREATOR = new Creator<TaskGroups>() {

        @Override
        public TaskGroups createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public TaskGroups[] newArray(int size) {
            return newArrayOf(size);
        }

        public TaskGroups readFromParcel(Parcel in) {
            return new TaskGroups(in);
        }

        public TaskGroups[] newArrayOf(int size) {
            return new TaskGroups[size];
        }
    };
}
