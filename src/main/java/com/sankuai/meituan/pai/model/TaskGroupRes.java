/*
 * Wraps a TaskGroup as its data payload alongside timestamp, msg and code, which it inherits from
 * PaipaiRes because it does not declare them. It moves the whole response between archive, Parcel
 * and DPObject forms, and each path hands the payload to TaskGroup: decode uses TaskGroup.DECODER,
 * createFromParcel uses readParcelable with a class loader for TaskGroup, and toDPObject uses
 * TaskGroup.toDPObject. The constructors give data a TaskGroup marked not present, except that the
 * depth constructor leaves data null once the depth limit is reached.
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

public class TaskGroupRes extends PaipaiRes {

    public static final DecodingFactory<TaskGroupRes> DECODER = new DecodingFactory<TaskGroupRes>() {

        @Override
        public TaskGroupRes[] createArray(int size) {
            return (new TaskGroupRes[size]);
        }


        @Override
        public TaskGroupRes createInstance(int type) {
            // A matching type gives a present response; any other type gives one with isPresent
            // false, still holding a placeholder data object.
            if (type == 5876) {
                return new TaskGroupRes();
            } else {
                return new TaskGroupRes(false);
            }
        }

    };
    public static final Parcelable.Creator<TaskGroupRes> CREATOR = new Parcelable.Creator<TaskGroupRes>() {


        public TaskGroupRes[] newArray(int size) {
            return new TaskGroupRes[size];
        }


        public TaskGroupRes createFromParcel(Parcel source) {
            // A parcel without tag 61316 leaves data as the not-present placeholder that the
            // constructor made.
            TaskGroupRes object = new TaskGroupRes();
            while (true) {
                int i = source.readInt();
                switch (i) {
                    default:
                        // unknown tags are skipped
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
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
                    case 61316:
                        // readParcelable needs a class loader that can find TaskGroup, and this
                        // call must stay paired with writeParcelable in writeToParcel.
                        object.data = source.readParcelable(new SingleClassLoader(TaskGroup.class));
                        break;
                    case -1:
                        return object;
                }
            }
        }


    };
    @SerializedName("data")
    public TaskGroup data;

    /**
     * data starts as a TaskGroup with isPresent false, which keeps an absent payload apart from a
     * present but empty one.
     */
    public TaskGroupRes() {
        this.isPresent = true;
        this.timestamp = 0l;
        this.msg = "";
        this.code = 0;
        this.data = new TaskGroup(false, 0);
    }


    public TaskGroupRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0l;
        this.msg = "";
        this.code = 0;
        this.data = new TaskGroup(false, 0);
    }

    /**
     * With depth 0, nextDepth is 1 and data gets a placeholder built at depth 1. With depth 11 or
     * more, nextDepth reaches 12 or beyond and data is null.
     */
    public TaskGroupRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0l;
        this.msg = "";
        this.code = 0;
        // placeholder children are only created up to a fixed nesting depth
        this.data = nextDepth < 12 ? new TaskGroup(false, nextDepth) : null;
    }

    /**
     * A null or empty input returns null, and null slots stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(TaskGroupRes[] array) {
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
        // The loop runs while decoder.l() is positive. Matching cases fill the inherited fields or
        // data, and other values go to decoder.k().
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
                case 61316:
                    // The TaskGroup from decoder.a(TaskGroup.DECODER) replaces the placeholder set
                    // by the constructor.
                    this.data = decoder.a(TaskGroup.DECODER);
                    break;
            }
        }
    }


    @Override
    public DPObject toDPObject() {
        // data must be non-null here, because its isPresent is read directly. A data object marked
        // not present is stored as null rather than as an empty TaskGroup.
        return new DPObject("TaskGroupRes").c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", data.isPresent ? data.toDPObject() : null)
                .a();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Each value follows its tag, so this order need not match the reader's case order; the
        // run closes with -1.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(this.timestamp);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(61316);
        // writeParcelable records the payload's class together with its contents, which is why the
        // reader must supply a class loader for TaskGroup.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }


}
