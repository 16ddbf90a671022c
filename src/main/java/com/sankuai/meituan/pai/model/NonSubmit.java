/*
 * Groups two lists, NonSubmitPoiDetail entries and NonSubmitTaskDetail entries, each with its own
 * integer count, plus the isPresent flag from BasicModel. The counts are stored fields, read and
 * written separately from the arrays and never computed from their lengths, so they can differ
 * from them. DECODER and decode read instances from an Unarchiver, and toDPObject converts them
 * through each element type's toDPObjectArray. writeToParcel and CREATOR carry a layout of integer
 * keys, each followed by one value, ending in -1.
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

public class NonSubmit extends BasicModel {
    public static final DecodingFactory<NonSubmit>
            DECODER = new DecodingFactory<NonSubmit>() {
        @Override
        public NonSubmit[] createArray(int size) {
            return (new NonSubmit[size]);
        }

        @Override
        public NonSubmit createInstance(int token) {
            // Token 28559 gives a present instance; other tokens give isPresent false.
            if (token == 28559) {
                return (new NonSubmit());
            } else {
                return (new NonSubmit(false));
            }
        }
    };

    public static final Parcelable.Creator<NonSubmit>
            CREATOR = new Parcelable.Creator<NonSubmit>() {
        @Override
        public NonSubmit createFromParcel(Parcel in) {
            // Fields not found in the parcel keep the default zero-length arrays and zero counts.
            NonSubmit obj = new NonSubmit();
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = (in.readInt() == 1);
                        break;
                    case 18951:
                        // createTypedArray builds each element with that type's CREATOR and
                        // matches writeTypedArray in writeToParcel, which writes a length and then
                        // the elements; a null array written there comes back as null.
                        obj.poiList = in.createTypedArray(NonSubmitPoiDetail.CREATOR);
                        break;
                    case 38285:
                        obj.poiCount = in.readInt();
                        break;
                    case 57265:
                        obj.taskCount = in.readInt();
                        break;
                    case 59465:
                        obj.taskList = in.createTypedArray(NonSubmitTaskDetail.CREATOR);
                        break;
                }
            }
            return (obj);
        }

        @Override
        public NonSubmit[] newArray(int size) {
            return (new NonSubmit[size]);
        }
    };

    /**
     * 未完成poilist
     */
    @SerializedName("poiList")
    public NonSubmitPoiDetail[] poiList;

    /**
     * poi总数
     */
    @SerializedName("poiCount")
    public int poiCount;

    /**
     * 任务列表
     */
    @SerializedName("taskList")
    public NonSubmitTaskDetail[] taskList;

    /**
     * 任务总数
     */
    @SerializedName("taskCount")
    public int taskCount;

    /**
     * Both lists start as zero-length arrays and both counts start at 0, so an instance with no
     * decoded data holds no entries rather than nulls.
     */
    public NonSubmit() {
        this.isPresent = true;
        this.poiList = new NonSubmitPoiDetail[0];
        this.poiCount = 0;
        this.taskList = new NonSubmitTaskDetail[0];
        this.taskCount = 0;
    }

    public NonSubmit(boolean isPresent) {
        this.isPresent = isPresent;
        this.poiList = new NonSubmitPoiDetail[0];
        this.poiCount = 0;
        this.taskList = new NonSubmitTaskDetail[0];
        this.taskCount = 0;
    }

    /**
     * Same result as NonSubmit(isPresent) for any conditionBits.
     */
    public NonSubmit(boolean isPresent, int conditionBits) {
        ++conditionBits;
        this.isPresent = isPresent;
        this.poiList = new NonSubmitPoiDetail[0];
        this.poiCount = 0;
        this.taskList = new NonSubmitTaskDetail[0];
        this.taskCount = 0;
    }

    /**
     * Null or zero-length input returns null; elements map one-to-one by index, and null elements
     * stay null.
     */
    public static DPObject[] toDPObjectArray(NonSubmit[] array) {
        if (array == null || array.length <= 0) {
            return (null);
        }
        DPObject[] out = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                out[i] = array[i].toDPObject();
            }
        }
        return (out);
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Reads keys until in.l() returns zero or less; the two list keys decode every element
        // through that element type's DECODER, and keys not listed go to in.k().
        for (int i = in.l(); i > 0; i = in.l()) {
            switch (i) {
                case 2633:
                    this.isPresent = in.d();
                    break;
                case 18951:
                    this.poiList = in.c(NonSubmitPoiDetail.DECODER);
                    break;
                case 38285:
                    this.poiCount = in.e();
                    break;
                case 57265:
                    this.taskCount = in.e();
                    break;
                case 59465:
                    this.taskList = in.c(NonSubmitTaskDetail.DECODER);
                    break;
                default:
                    in.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // The counts go in as stored, not recomputed from the lengths of poiList and taskList.
        return new DPObject("NonSubmit").c()
                .b("isPresent", this.isPresent)
                .b("poiList", NonSubmitPoiDetail.toDPObjectArray(this.poiList))
                .b("poiCount", this.poiCount)
                .b("taskList", NonSubmitTaskDetail.toDPObjectArray(this.taskList))
                .b("taskCount", this.taskCount)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each list is written as a typed array right after its key; CREATOR must read the same
        // element type for that key, or the reads after it fall out of step.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(18951);
        out.writeTypedArray(this.poiList, flags);
        out.writeInt(38285);
        out.writeInt(this.poiCount);
        out.writeInt(59465);
        out.writeTypedArray(this.taskList, flags);
        out.writeInt(57265);
        out.writeInt(this.taskCount);
        out.writeInt(-1);
    }
}
