/*
 * Holds one list of UserTaskNonSubmit entries with a hasNext flag and the inherited isPresent, and
 * converts it between the archive stream (decode), a Parcel (writeToParcel and CREATOR) and a
 * DPObject (toDPObject). The list entries are handled by UserTaskNonSubmit's DECODER, CREATOR and
 * toDPObjects, so this class only frames them with tags.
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

public class TaskNonSubmitData extends BasicModel {

    public static final DecodingFactory<TaskNonSubmitData> DECODER = new DecodingFactory() {

        public TaskNonSubmitData[] createArray(int i) {
            return new TaskNonSubmitData[i];
        }

        public TaskNonSubmitData createInstance(int i) {
            // Only the argument 45204 yields isPresent true; any other value yields false.
            return i == 45204 ? new TaskNonSubmitData() : new TaskNonSubmitData(false);
        }
    };
    public static final Parcelable.Creator<TaskNonSubmitData> CREATOR = new Parcelable.Creator<TaskNonSubmitData>() {
        @Override
        public TaskNonSubmitData[] newArray(int i) {
            return new TaskNonSubmitData[i];
        }

        @Override
        public TaskNonSubmitData createFromParcel(Parcel parcel) {
            TaskNonSubmitData taskNonSubmitData = new TaskNonSubmitData();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return taskNonSubmitData;
                }
                if (readInt != 1055) {
                    // value is declared inside the loop, so it starts as false for every tag and
                    // turns true only when the int after 2633 or 40234 is exactly 1, matching the
                    // 1 or 0 that writeToParcel writes. Example: 40234, 1 sets hasNext true;
                    // 40234, 0 sets it false.
                    boolean value = false;
                    if (readInt != 2633) {
                        if (readInt == 40234) {
                            if (parcel.readInt() == 1) {
                                value = true;
                            }
                            taskNonSubmitData.hasNext = value;
                        }
                    } else {
                        if (parcel.readInt() == 1) {
                            value = true;
                        }
                        taskNonSubmitData.isPresent = value;
                    }
                } else {
                    taskNonSubmitData.nonSubmitList = parcel.createTypedArray(UserTaskNonSubmit.CREATOR);
                }
            }
        }
    };
    @SerializedName("nonSubmitList")
    public UserTaskNonSubmit[] nonSubmitList;
    @SerializedName("hasNext")
    public boolean hasNext;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int field = unarchiver.readMemberHash();
            if (field <= 0) {
                return;
            }
            // Tag 1055 reads the entry array through UserTaskNonSubmit.DECODER; a hash of zero or
            // less ends the loop, and unmatched hashes are skipped so the stream stays aligned.
            if (field != 1055) {
                if (field != 2633) {
                    if (field != 40234) {
                        unarchiver.skipAny();
                    } else {
                        this.hasNext = unarchiver.readBoolean();
                    }
                } else {
                    this.isPresent = unarchiver.readBoolean();
                }
            } else {
                this.nonSubmitList = unarchiver.readArray(UserTaskNonSubmit.DECODER);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each value follows its tag, the list goes through writeTypedArray so createTypedArray
        // with UserTaskNonSubmit.CREATOR can read it back, and the trailing -1 stops the reader.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(1055);
        parcel.writeTypedArray(this.nonSubmitList, i);
        parcel.writeInt(40234);
        parcel.writeInt(this.hasNext ? 1 : 0);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(TaskNonSubmitData[] datas) {
        // Null or empty input gives null, not an empty array; null entries stay null at their
        // index.
        if (datas == null || datas.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[datas.length];
        int length = datas.length;
        for (int i = 0; i < length; i++) {
            if (datas[i] != null) {
                objects[i] = datas[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    public DPObject toDPObject() {
        return new DPObject("TaskNonSubmitData").edit().putBoolean("isPresent", this.isPresent).putArray("nonSubmitList", UserTaskNonSubmit.toDPObjects(this.nonSubmitList)).putBoolean("hasNext", this.hasNext).generate();
    }

    /**
     * The list starts empty and hasNext false; only a decoded or unparcelled hasNext member
     * changes it.
     */
    public TaskNonSubmitData() {
        this.isPresent = true;
        this.nonSubmitList = new UserTaskNonSubmit[0];
        this.hasNext = false;
    }

    public TaskNonSubmitData(boolean isPresent) {
        this.isPresent = isPresent;
        this.nonSubmitList = new UserTaskNonSubmit[0];
        this.hasNext = false;
    }

    public TaskNonSubmitData(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.nonSubmitList = new UserTaskNonSubmit[0];
        this.hasNext = false;
    }
}
