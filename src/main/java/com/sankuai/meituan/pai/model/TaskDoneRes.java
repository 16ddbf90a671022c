/*
 * Carries a user task id, a timestamp, a message, a code and the inherited isPresent flag, and
 * converts them between three forms: an archive read through Unarchiver, an Android Parcel, and a
 * DPObject. In the Parcel, each field is written as an int tag followed by its value, and the run
 * ends with -1. The reader switches on each tag, so the order in which fields are written does not
 * matter. DECODER decides whether a new instance starts as present, and decode then fills in the
 * fields from the archive.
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

public class TaskDoneRes extends BasicModel {

    public static final DecodingFactory<TaskDoneRes> DECODER = new DecodingFactory<TaskDoneRes>() {

        @Override
        public TaskDoneRes[] createArray(int size) {
            return (new TaskDoneRes[size]);
        }


        @Override
        public TaskDoneRes createInstance(int type) {
            // Only this one type number yields a present instance. Every other type yields an
            // instance with isPresent false and default fields, and decode can still overwrite
            // those fields afterwards.
            if (type == 20944) {
                return new TaskDoneRes();
            } else {
                return new TaskDoneRes(false);
            }
        }

    };
    public static final Parcelable.Creator<TaskDoneRes> CREATOR = new Parcelable.Creator<TaskDoneRes>() {


        public TaskDoneRes[] newArray(int size) {
            return new TaskDoneRes[size];
        }


        public TaskDoneRes createFromParcel(Parcel source) {
            // The reader starts from the present-by-default instance. A parcel without tag 2633
            // therefore leaves isPresent true, and every other missing field keeps its constructor
            // default.
            TaskDoneRes object = new TaskDoneRes();
            // Each pass reads one tag and then the value that tag names. The loop returns only on
            // tag -1, which writeToParcel writes last on every call.
            while (true) {
                int i = source.readInt();
                switch (i) {
                    default:
                        // unknown tags are skipped
                        break;
                    case 2633:
                        // The boolean travels as an int: writeToParcel writes 1 or 0, and any
                        // value other than 1 reads back as false.
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 55972:
                        object.userTaskId = source.readLong();
                        break;
                    case 10847:
                        object.timestamp = source.readLong();
                        break;
                    case 42880:
                        object.msg = source.readString();
                        break;
                    case 44483:
                        object.code = source.readInt();
                        break;
                    case -1:
                        return object;
                }
            }
        }


    };
    @SerializedName("userTaskId")
    public long userTaskId;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("msg")
    public String msg;
    @SerializedName("code")
    public int code;

    /**
     * The defaults are zero numbers and an empty message rather than a null one, so a field the
     * input never mentions still reads as a usable value.
     */
    public TaskDoneRes() {
        this.isPresent = true;
        this.userTaskId = 0l;
        this.timestamp = 0l;
        this.msg = "";
        this.code = 0;
    }


    public TaskDoneRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.userTaskId = 0l;
        this.timestamp = 0l;
        this.msg = "";
        this.code = 0;
    }

    /**
     * This type holds no nested model, so this form sets exactly the same defaults as the
     * one-argument constructor.
     */
    public TaskDoneRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.userTaskId = 0l;
        this.timestamp = 0l;
        this.msg = "";
        this.code = 0;
    }

    /**
     * A null or empty input returns null, not an empty array. Otherwise there is one DPObject per
     * slot and null slots stay null; for example, [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(TaskDoneRes[] array) {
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
        // The loop runs while decoder.l() returns a positive value. Each matching case fills one
        // field, and any other positive value leads to a decoder.k() call. Fields with no matching
        // case keep what the constructor set.
        while ((i = decoder.l()) > 0) {
            switch (i) {
                default:
                    decoder.k();
                    break;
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
                case 55972:
                    this.userTaskId = decoder.f();
                    break;
            }
        }
    }


    public DPObject toDPObject() {
        return new DPObject("TaskDoneRes").c()
                .b("isPresent", this.isPresent)
                .d("userTaskId", this.userTaskId)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .a();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Adding a field needs a tagged write here, a matching case in createFromParcel and a
        // matching case in decode. The tag must be the same in all three places, or the value is
        // never read back.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(55972);
        dest.writeLong(this.userTaskId);
        dest.writeInt(10847);
        dest.writeLong(this.timestamp);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(-1);
    }


}
