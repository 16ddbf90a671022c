/*
 * Response wrapper that carries a TaskGroupType payload alongside the inherited isPresent flag,
 * timestamp, message and code. decode reads the tagged archive and hands the payload to
 * TaskGroupType.DECODER. writeToParcel and CREATOR round-trip the same fields through a Parcel,
 * with the payload written as a nested Parcelable, and toDPObject flattens everything into a
 * DPObject. Tags and the -1 Parcel terminator follow the same scheme as the other models in this
 * package.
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

public class TaskGroupTypeRes extends PaipaiRes {
    public static final DecodingFactory<TaskGroupTypeRes> DECODER = new DecodingFactory<TaskGroupTypeRes>() {
        @Override
        public TaskGroupTypeRes[] createArray(int i) {
            return new TaskGroupTypeRes[i];
        }

        @Override
        public TaskGroupTypeRes createInstance(int type) {
            // Only tag 30799 gives a present instance; any other tag gives one marked absent.
            if (type == 30799) {
                return new TaskGroupTypeRes();
            }
            return new TaskGroupTypeRes(false);
        }
    };

    public static final Parcelable.Creator<TaskGroupTypeRes> CREATOR = new Parcelable.Creator<TaskGroupTypeRes>() {
        @Override
        public TaskGroupTypeRes createFromParcel(Parcel source) {
            TaskGroupTypeRes obj = new TaskGroupTypeRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 10847:
                        obj.timestamp = source.readLong();
                        break;
                    case 42880:
                        obj.msg = source.readString();
                        break;
                    case 44483:
                        obj.code = source.readInt();
                        break;
                    case 61316:
                        // The payload is rebuilt by readParcelable with a SingleClassLoader for
                        // TaskGroupType, mirroring writeParcelable in writeToParcel.
                        obj.data = (TaskGroupType) source.readParcelable(new SingleClassLoader(TaskGroupType.class));
                        break;
                }
            }
        }

        @Override
        public TaskGroupTypeRes[] newArray(int size) {
            return new TaskGroupTypeRes[size];
        }
    };

    @SerializedName("data")
    public TaskGroupType data;

    public TaskGroupTypeRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // Depth 0 starts the count that the two-argument constructor increments.
        this.data = new TaskGroupType(false, 0);
    }

    public TaskGroupTypeRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new TaskGroupType(false, 0);
    }

    /**
     * Example: called with 10, flag becomes 11 and data is TaskGroupType(false, 11); called with
     * 11, flag becomes 12 and data is null.
     */
    public TaskGroupTypeRes(boolean isPresent, int flag) {
        flag++;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // nesting depth limit for the default child object
        this.data = flag < 12 ? new TaskGroupType(false, flag) : null;
    }

    public static DPObject[] toDPObjectArray(TaskGroupTypeRes[] array) {
        DPObject[] result;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, length = array.length; i < length; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int i = archiver.l();
            if (i <= 0)
                break;
            switch (i) {
                case 2633:
                    this.isPresent = archiver.d();
                    break;
                case 10847:
                    this.timestamp = archiver.f();
                    break;
                case 42880:
                    this.msg = archiver.i();
                    break;
                case 44483:
                    this.code = archiver.e();
                    break;
                case 61316:
                    // The payload is decoded through TaskGroupType.DECODER rather than read field
                    // by field here.
                    this.data = archiver.a(TaskGroupType.DECODER);
                    break;
                default:
                    archiver.k();
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // The payload goes in only when data.isPresent is true, otherwise the data key maps to
        // null; this reads data.isPresent, so data must be non-null when this is called.
        return new DPObject("TaskGroupTypeRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(10847);
        dest.writeLong(this.timestamp);

        dest.writeInt(42880);
        dest.writeString(this.msg);

        dest.writeInt(44483);
        dest.writeInt(this.code);

        dest.writeInt(61316);
        // writeParcelable records the payload's class along with its contents, which is what lets
        // readParcelable in CREATOR rebuild it.
        dest.writeParcelable(this.data, flags);

        dest.writeInt(-1);
    }
}
