/*
 * Holds a cost range as the strings maxValue and minValue, plus the inherited isPresent flag, and
 * converts it between three forms: the archive stream read by decode, an Android Parcel written by
 * writeToParcel and read back through CREATOR, and a DPObject built by toDPObject. Both binary
 * forms put a numeric tag before each value, so readers pick fields by tag rather than by
 * position.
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

public class TaskCost extends BasicModel {

    public static final DecodingFactory<TaskCost> DECODER = new DecodingFactory() {

        public TaskCost[] createArray(int i) {
            return new TaskCost[i];
        }

        public TaskCost createInstance(int i) {
            // Only the argument 39026 yields an instance with isPresent true; any other value
            // gives isPresent false, and both start with empty strings.
            return i == 39026 ? new TaskCost() : new TaskCost(false);
        }
    };
    public static final Parcelable.Creator<TaskCost> CREATOR = new Parcelable.Creator<TaskCost>() {
        @Override
        public TaskCost[] newArray(int i) {
            return new TaskCost[i];
        }

        @Override
        public TaskCost createFromParcel(Parcel parcel) {
            TaskCost taskCost = new TaskCost();
            // Reads tag–value pairs until the -1 that writeToParcel writes last, and fields whose
            // tag never appears keep the no-argument defaults. Example: 2633, 0, 44454, "9", -1
            // gives isPresent false, maxValue "9", minValue "".
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return taskCost;
                }
                if (readInt == 2633) {
                    taskCost.isPresent = parcel.readInt() == 1;
                } else if (readInt != 44454) {
                    if (readInt == 46034) {
                        taskCost.minValue = parcel.readString();
                    }
                } else {
                    taskCost.maxValue = parcel.readString();
                }
            }
        }
    };
    @SerializedName("maxValue")
    public String maxValue;
    @SerializedName("minValue")
    public String minValue;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // A hash of zero or less ends the object; any other unmatched hash goes to skipAny, which
        // consumes its value so the next readMemberHash lands on a tag again.
        while (true) {
            int field = unarchiver.readMemberHash();
            if (field <= 0) {
                return;
            }
            if (field != 2633) {
                if (field != 44454) {
                    if (field != 46034) {
                        unarchiver.skipAny();
                    } else {
                        this.minValue = unarchiver.readString();
                    }
                } else {
                    this.maxValue = unarchiver.readString();
                }
            } else {
                this.isPresent = unarchiver.readBoolean();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Booleans go out as 1 or 0 because createFromParcel compares the int it reads with 1, and
        // the closing -1 is what ends the reader's loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(44454);
        parcel.writeString(this.maxValue);
        parcel.writeInt(46034);
        parcel.writeString(this.minValue);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(TaskCost[] costs) {
        // Null or empty input gives null rather than an empty array, and null elements stay null
        // at the same index, so [a, null] becomes [a's DPObject, null].
        if (costs == null || costs.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[costs.length];
        int length = costs.length;
        for (int i = 0; i < length; i++) {
            if (costs[i] != null) {
                objects[i] = costs[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    public DPObject toDPObject() {
        return new DPObject("TaskCost").edit().putBoolean("isPresent", this.isPresent).putString("maxValue", this.maxValue).putString("minValue", this.minValue).generate();
    }

    public TaskCost() {
        this.isPresent = true;
        this.maxValue = "";
        this.minValue = "";
    }

    public TaskCost(boolean isPresent) {
        this.isPresent = isPresent;
        this.maxValue = "";
        this.minValue = "";
    }

    public TaskCost(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.maxValue = "";
        this.minValue = "";
    }
}
