/*
 * Holds an array of TaskGroupData entries, a total count and the inherited isPresent flag, and
 * converts them between Unarchiver archives, Android Parcels and DPObjects. The array is nested
 * and each entry is handed to TaskGroupData: decode uses its DECODER, createFromParcel uses its
 * CREATOR, and toDPObject uses its toDPObjectArray. Parcel data is a run of int tags, each
 * followed by its value and closed by -1.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class TaskGroup extends BasicModel {

    public static final DecodingFactory<TaskGroup> DECODER = new DecodingFactory<TaskGroup>() {

        @Override
        public TaskGroup[] createArray(int size) {
            return (new TaskGroup[size]);
        }


        @Override
        public TaskGroup createInstance(int type) {
            // A matching type gives a present instance; any other type gives one with isPresent
            // false and an empty groupList.
            if (type == 6973) {
                return new TaskGroup();
            } else {
                return new TaskGroup(false);
            }
        }

    };
    public static final Parcelable.Creator<TaskGroup> CREATOR = new Parcelable.Creator<TaskGroup>() {


        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }

        public TaskGroup createFromParcel(Parcel source) {
            // Starting from the default instance means a parcel with no groupList tag yields an
            // empty array rather than null.
            TaskGroup object = new TaskGroup();
            while (true) {
                int i = source.readInt();
                switch (i) {
                    default:
                        // unknown tags are skipped
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 9292:
                        object.totalCount = source.readInt();
                        break;
                    case 25642:
                        // This call must stay paired with writeTypedArray in writeToParcel, which
                        // lays out the array in the form that createTypedArray reads back.
                        object.groupList = source.createTypedArray(TaskGroupData.CREATOR);
                        break;
                    case -1:
                        return object;
                }
            }
        }


    };

    @SerializedName("groupList")
    public TaskGroupData[] groupList;
    @SerializedName("totalCount")
    public int totalCount;

    /**
     * groupList starts as a zero-length array, not null, until a decode or parcel read replaces
     * it.
     */
    public TaskGroup() {
        this.isPresent = true;
        this.groupList = new TaskGroupData[0];
        this.totalCount = 0;
    }


    public TaskGroup(boolean isPresent) {
        this.isPresent = isPresent;
        this.groupList = new TaskGroupData[0];
        this.totalCount = 0;
    }

    public TaskGroup(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.groupList = new TaskGroupData[0];
        this.totalCount = 0;
    }

    /**
     * A null or empty input returns null, and null elements stay null at the same index in the
     * result.
     */
    public static DPObject[] toDPObjectArray(TaskGroup[] array) {
        DPObject[] dpos = null;
        if (array != null && array.length > 0) {
            dpos = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpos[i] = array[i].toDPObject();
                } else {
                    dpos[i] = null;
                }
            }
        }
        return dpos;
    }


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int i = 0;
        // The loop stops at the first non-positive value from decoder.l(). Unmatched positive
        // values go to decoder.k(), and the fields they would have set keep their defaults.
        while ((i = decoder.l()) > 0) {
            switch (i) {
                default:
                    decoder.k();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 25642:
                    this.groupList = decoder.c(TaskGroupData.DECODER);
                    break;
                case 9292:
                    this.totalCount = decoder.e();
                    break;
            }
        }
    }


    /**
     * An empty groupList appears as null in the DPObject, because TaskGroupData.toDPObjectArray
     * returns null for a zero-length array.
     */
    public DPObject toDPObject() {
        return new DPObject("TaskGroup").c()
                .b("isPresent", this.isPresent)
                .b("groupList", TaskGroupData.toDPObjectArray(this.groupList))
                .b("totalCount", this.totalCount)
                .a();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order (isPresent, groupList, totalCount) differs from the case order in the
        // reader, which works only because every value is preceded by its tag.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(25642);
        dest.writeTypedArray(this.groupList, flags);
        dest.writeInt(9292);
        dest.writeInt(this.totalCount);
        dest.writeInt(-1);
    }


}
