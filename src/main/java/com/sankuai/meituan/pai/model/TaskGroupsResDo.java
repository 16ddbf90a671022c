/*
 * Response holding a code, a message and a TaskGroupVo result, with the same archive, Parcel and
 * DPObject conversions as the other models here. The no-argument and boolean constructors set
 * result to an absent TaskGroupVo rather than null. toDPObject turns that absent result into a
 * null entry, and writeToParcel still writes it as a nested Parcelable. This Parcel reader breaks
 * out of its loop on -1 and returns afterwards, which has the same effect as its siblings
 * returning inside the loop.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class TaskGroupsResDo extends BasicModel {
    @SerializedName("result")
    public TaskGroupVo result;
    @SerializedName("msg")
    public String msg;
    @SerializedName("code")
    public int code;

    public static final DecodingFactory<TaskGroupsResDo> DECODER = new DecodingFactory<TaskGroupsResDo>() {
        public TaskGroupsResDo[] createArray(int size) {
            return new TaskGroupsResDo[size];
        }

        public TaskGroupsResDo createInstance(int type) {
            // Tag 31348 gives a present instance; any other tag gives an absent one.
            return type == 31348 ? new TaskGroupsResDo() : new TaskGroupsResDo(false);
        }
    };
    public static final Parcelable.Creator<TaskGroupsResDo> CREATOR = new Parcelable.Creator<TaskGroupsResDo>() {
        public TaskGroupsResDo createFromParcel(Parcel source) {
            TaskGroupsResDo obj = new TaskGroupsResDo();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 80:
                        // Tag 80 carries the nested result, read with a class loader for
                        // TaskGroupVo to match writeParcelable in writeToParcel.
                        obj.result = (TaskGroupVo) source.readParcelable(new SingleClassLoader(TaskGroupVo.class));
                        break;
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 42880:
                        obj.msg = source.readString();
                        break;
                    case 44483:
                        obj.code = source.readInt();
                        break;
                }
            }
            return obj;
        }

        public TaskGroupsResDo[] newArray(int size) {
            return new TaskGroupsResDo[size];
        }
    };

    public TaskGroupsResDo() {
        this.isPresent = true;
        this.result = new TaskGroupVo(false, 0);
        this.msg = "null";
        this.code = 0;
    }

    public TaskGroupsResDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.result = new TaskGroupVo(false, 0);
        this.msg = "null";
        this.code = 0;
    }

    /**
     * Example: called with 0, flags becomes 1 and result is TaskGroupVo(false, 1); called with 11,
     * flags becomes 12 and result is null.
     */
    public TaskGroupsResDo(boolean isPresent, int flags) {
        ++flags;
        this.isPresent = isPresent;
        // nesting depth limit for the default child object
        TaskGroupVo nestedResult;
        if (flags < 12) {
            nestedResult = new TaskGroupVo(false, flags);
        } else {
            nestedResult = null;
        }

        this.result = nestedResult;
        this.msg = "null";
        this.code = 0;
    }

    /**
     * Null or empty input gives null; a null element leaves a null slot at the same index.
     */
    public static DPObject[] toDPObjectArray(TaskGroupsResDo[] array) {
        DPObject[] result;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            int i = 0;

            for (int length = array.length; i < length; ++i) {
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
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // A tag of zero or below ends decoding, and the return leaves both the switch and the
            // loop.
            int index = decoder.l();
            if (index <= 0) {
                return;
            }

            switch (index) {
                case 80:
                    // Nested result decoded by TaskGroupVo.DECODER, which marks it present only
                    // for type 64835.
                    this.result = decoder.a(TaskGroupVo.DECODER);
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 42880:
                    this.msg = decoder.i();
                    break;
                case 44483:
                    this.code = decoder.e();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // result goes in only when result.isPresent is true, otherwise the key maps to null;
        // result must be non-null for this read.
        return (new DPObject("TaskGroupsResDo")).c().b("isPresent", this.isPresent).b("result", this.result.isPresent ? this.result.toDPObject() : null).b("msg", this.msg).b("code", this.code).a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);

        // Tag 80 is the one both CREATOR and decode use for result.
        out.writeInt(80);
        out.writeParcelable(this.result, flags);

        out.writeInt(42880);
        out.writeString(this.msg);

        out.writeInt(44483);
        out.writeInt(this.code);

        out.writeInt(-1);
    }
}
