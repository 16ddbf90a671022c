/*
 * Carries one TaskList in data alongside the status fields set from the parent (isPresent,
 * timestamp, msg, code). It moves that data between three forms: decode fills it from an
 * Unarchiver stream, toDPObject turns it into a DPObject, and writeToParcel with CREATOR copies it
 * through an Android Parcel. The Parcel form is a run of int tags, each followed by its value and
 * ended by -1. Both readers pick the field by tag, so the order of pairs in the stream does not
 * matter. The Gson name "data" maps the nested list for JSON.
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

public class TaskListRes extends PaipaiRes {
    /**
     * createInstance gives a present object only when the type is 50038; any other type gets the
     * same empty defaults with isPresent false.
     */
    public static final DecodingFactory<TaskListRes> DECODER = new DecodingFactory<TaskListRes>() {
        public TaskListRes[] createArray(int size) {
            return new TaskListRes[size];
        }

        public TaskListRes createInstance(int type) {
            return type == 50038 ? new TaskListRes() : new TaskListRes(false);
        }
    };
    public static final Parcelable.Creator<TaskListRes> CREATOR = new Parcelable.Creator<TaskListRes>() {
        // Starts from the no-argument defaults, so any tag missing from the parcel leaves its
        // field at that default. Values carry no length of their own, so every tag that
        // writeToParcel emits needs a case here that reads exactly the value written after it.
        public TaskListRes createFromParcel(Parcel parcel) {
            TaskListRes obj = new TaskListRes();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        boolean present;
                        // Booleans travel as ints, and only 1 counts as true.
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 10847:
                        obj.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        obj.msg = parcel.readString();
                        break;
                    case 44483:
                        obj.code = parcel.readInt();
                        break;
                    case 61316:
                        obj.data = (TaskList) parcel.readParcelable(new SingleClassLoader(TaskList.class));
                        break;
                    default:
                        break;
                }
            }
        }

        public TaskListRes[] newArray(int size) {
            return new TaskListRes[size];
        }
    };
    @SerializedName("data")
    public TaskList data;

    public TaskListRes(boolean isReady) {
        this.isPresent = isReady;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new TaskList(false, 0);
    }

    public TaskListRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new TaskList(false, 0);
    }

    /**
     * The data list depends on version: i is version + 1, and data is built only while i < 12. For
     * example, version 3 gives i = 4 and new TaskList(false, 4), while version 11 gives i = 12 and
     * leaves data null.
     */
    public TaskListRes(boolean isReady, int version) {
        boolean withData;
        int i = version + 1;
        this.isPresent = isReady;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        if (i < 12) {
            withData = true;
        } else {
            withData = false;
        }
        this.data = withData ? new TaskList(false, i) : null;
    }

    /**
     * Returns null, not an empty array, for a null or zero-length input. Null elements stay null
     * at the same index, so the result lines up with the input.
     */
    public static DPObject[] toDPObjectArray(TaskListRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    /**
     * Each pass reads an int and dispatches on it. A value of zero or below ends decoding, and
     * values with no case go to the default branch. Fields absent from the stream keep whatever
     * the constructor set.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 10847:
                        this.timestamp = decoder.f();
                        break;
                    case 42880:
                        this.msg = decoder.i();
                        break;
                    case 44483:
                        this.code = decoder.e();
                        break;
                    case 61316:
                        this.data = decoder.a(TaskList.DECODER);
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * The nested list is converted only when data.isPresent is true; otherwise null is stored
     * under "data".
     */
    public DPObject toDPObject() {
        return new DPObject("TaskListRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    /**
     * Each value follows its tag, matching the cases in createFromParcel. The -1 must come last
     * because it is what stops the reader's loop.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        out.writeParcelable(this.data, flags);
        out.writeInt(-1);
    }
}
