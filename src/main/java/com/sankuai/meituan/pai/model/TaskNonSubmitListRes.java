/*
 * Wraps one TaskNonSubmitData under the inherited response fields isPresent, timestamp, msg and
 * code. decode reads the nested object through TaskNonSubmitData.DECODER; the Parcel form nests it
 * with writeParcelable and readParcelable; toDPObject embeds it only when its own isPresent flag
 * is true. Every constructor starts data as a TaskNonSubmitData with isPresent false, and the
 * two-argument form caps nesting depth.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class TaskNonSubmitListRes extends PaipaiRes {

    public static final DecodingFactory<TaskNonSubmitListRes> DECODER = new DecodingFactory() {

        public TaskNonSubmitListRes[] createArray(int i) {
            return new TaskNonSubmitListRes[i];
        }

        public TaskNonSubmitListRes createInstance(int i) {
            // Only the argument 61785 gives isPresent true; other values give false.
            return i == 61785 ? new TaskNonSubmitListRes() : new TaskNonSubmitListRes(false);
        }
    };
    public static final Parcelable.Creator<TaskNonSubmitListRes> CREATOR = new Parcelable.Creator<TaskNonSubmitListRes>() {
        @Override
        public TaskNonSubmitListRes[] newArray(int i) {
            return new TaskNonSubmitListRes[i];
        }

        @Override
        public TaskNonSubmitListRes createFromParcel(Parcel parcel) {
            TaskNonSubmitListRes taskNonSubmitListRes = new TaskNonSubmitListRes();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return taskNonSubmitListRes;
                }
                if (readInt != 2633) {
                    if (readInt != 10847) {
                        if (readInt != 42880) {
                            if (readInt != 44483) {
                                if (readInt == 61316) {
                                    // readParcelable needs a class loader to create the nested
                                    // object named in the parcel, and a SingleClassLoader built
                                    // for TaskNonSubmitData.class is passed for that.
                                    taskNonSubmitListRes.data = (TaskNonSubmitData) parcel.readParcelable(new SingleClassLoader(TaskNonSubmitData.class));
                                }
                            } else {
                                taskNonSubmitListRes.code = parcel.readInt();
                            }
                        } else {
                            taskNonSubmitListRes.msg = parcel.readString();
                        }
                    } else {
                        taskNonSubmitListRes.timestamp = parcel.readLong();
                    }
                } else {
                    taskNonSubmitListRes.isPresent = parcel.readInt() == 1;
                }
            }
        }
    };
    @SerializedName("data")
    public TaskNonSubmitData data;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Non-positive hashes end the object; tag 61316 reads a nested object through
            // TaskNonSubmitData.DECODER, and any other unmatched hash is skipped.
            int field = unarchiver.readMemberHash();
            if (field <= 0) {
                return;
            }
            if (field != 2633) {
                if (field != 10847) {
                    if (field != 42880) {
                        if (field != 44483) {
                            if (field != 61316) {
                                unarchiver.skipAny();
                            } else {
                                this.data = unarchiver.readObject(TaskNonSubmitData.DECODER);
                            }
                        } else {
                            this.code = unarchiver.readInt();
                        }
                    } else {
                        this.msg = unarchiver.readString();
                    }
                } else {
                    this.timestamp = unarchiver.readLong();
                }
            } else {
                this.isPresent = unarchiver.readBoolean();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        // writeParcelable writes the nested model as one unit, including its own tag stream and
        // closing -1, and readParcelable consumes that unit before this loop reads its next tag.
        parcel.writeParcelable(this.data, i);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(TaskNonSubmitListRes[] results) {
        // Null or empty input returns null; null elements stay null at the same index.
        if (results == null || results.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[results.length];
        int length = results.length;
        for (int i = 0; i < length; i++) {
            if (results[i] != null) {
                objects[i] = results[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override // com.sankuai.meituan.pai.model.PaipaiRes
    public DPObject toDPObject() {
        // data goes into the DPObject only when its isPresent is true. The constructors'
        // placeholder has isPresent false, so a freshly built response maps data to null.
        return new DPObject("TaskNonSubmitListRes").edit().putBoolean("isPresent", this.isPresent).putLong("timestamp", this.timestamp).putString("msg", this.msg).putInt("code", this.code).putObject("data", this.data.isPresent ? this.data.toDPObject() : null).generate();
    }

    public TaskNonSubmitListRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // A placeholder with isPresent false rather than null, so data can be dereferenced in
        // toDPObject and reads there as absent.
        this.data = new TaskNonSubmitData(false, 0);
    }

    public TaskNonSubmitListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new TaskNonSubmitData(false, 0);
    }

    public TaskNonSubmitListRes(boolean isPresent, int i) {
        // nesting depth of the nested placeholder; stops creating placeholders past 12 levels
        int nextLevel = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // Worked numbers: i of 0 gives nextLevel 1 and a placeholder; i of 11 gives nextLevel 12,
        // and data is left null.
        this.data = nextLevel < 12 ? new TaskNonSubmitData(false, nextLevel) : null;
    }
}
