/*
 * Holds a response listing NonSubmitTaskDetail entries with a count, and converts it among an
 * archive stream (decode), a DPObject (toDPObject) and an Android Parcel (writeToParcel and
 * CREATOR). The Parcel and archive forms name each field by the same integer key. The inherited
 * isPresent, timestamp, msg and code use keys 2633, 10847, 42880 and 44483. Each nested entry is
 * handled by NonSubmitTaskDetail's own CREATOR, DECODER and toDPObjectArray.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * 未完成任务返回列表
 */
public class NonSubmitTaskListRes extends PaipaiRes {


    /**
     * 任务列表
     */
    @SerializedName("dataList")
    public NonSubmitTaskDetail[] dataList;
    /**
     * 任务数
     */
    @SerializedName("count")
    public int count;


    public static final DecodingFactory<NonSubmitTaskListRes> DECODER = new DecodingFactory<NonSubmitTaskListRes>() {

        public NonSubmitTaskListRes[] createArray(
                int size) {
            return (new NonSubmitTaskListRes[size]);
        }


        public NonSubmitTaskListRes createInstance(int token) {
            // Token 19817 gives a present default instance. Any other token gives the same
            // defaults with isPresent false.
            if (token == 19817) {
                return new NonSubmitTaskListRes();
            }
            return new NonSubmitTaskListRes(false);
        }
    };
    public static final Parcelable.Creator<NonSubmitTaskListRes> CREATOR = new Parcelable.Creator<NonSubmitTaskListRes>() {

        public NonSubmitTaskListRes createFromParcel(Parcel in) {
            // Starting from the no-arg defaults means a key absent from the parcel leaves its
            // field at that default. Keys are read until the -1 terminator.
            NonSubmitTaskListRes obj = new NonSubmitTaskListRes();
            int flag;
            while ((flag = in.readInt()) != -1) {
                switch (flag) {
                    case 2633:
                        obj.isPresent = (in.readInt() == 1);
                        break;
                    case 10847:
                        obj.timestamp = in.readLong();
                        break;
                    case 42880:
                        obj.msg = in.readString();
                        break;
                    case 44483:
                        obj.code = in.readInt();
                        break;
                    case 17911:
                        // Each element is rebuilt by NonSubmitTaskDetail.CREATOR, which reads that
                        // element's keyed fields up to its own -1.
                        NonSubmitTaskDetail[] res = in.createTypedArray(NonSubmitTaskDetail.CREATOR);
                        obj.dataList = res;
                        break;
                    case 21672:
                        obj.count = in.readInt();
                        break;
                }
            }
            return obj;
        }


        public NonSubmitTaskListRes[] newArray(int size) {
            return (new NonSubmitTaskListRes[size]);
        }
    };

    /**
     * dataList starts as an empty array, not null, and count starts at 0.
     */
    public NonSubmitTaskListRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitTaskDetail[0];
        this.count = 0;
    }


    public NonSubmitTaskListRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitTaskDetail[0];
        this.count = 0;
    }


    public NonSubmitTaskListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitTaskDetail[0];
        this.count = 0;
    }

    /**
     * Gives null for a null or empty input. Otherwise the result keeps the input length, with null
     * elements kept as null.
     */
    public static DPObject[] toDPObjectArray(NonSubmitTaskListRes[] array) {
        DPObject[] out = null;
        if ((array != null) && (array.length > 0)) {
            out = (new DPObject[array.length]);
            for (int i = 0, len = array.length; i < len; i++) {
                NonSubmitTaskListRes model = array[i];
                if (model != null) {
                    out[i] = model.toDPObject();
                } else {
                    out[i] = null;
                }
            }
        }
        return out;
    }


    public void decode(Unarchiver decoder)
            throws ArchiveException {
        // Runs until a non-positive key, overwriting only the fields whose keys appear. Other
        // positive keys go to decoder.k(), and a first key of 0 or less leaves the object as
        // built.
        int key = 0;
        do {
            key = decoder.l();
            if (key > 0) {
                switch (key) {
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
                    case 17911:
                        // Each element is produced through NonSubmitTaskDetail.DECODER, whose
                        // createInstance picks the starting state by token.
                        this.dataList = decoder.c(NonSubmitTaskDetail.DECODER);
                        break;
                    case 21672:
                        this.count = decoder.e();
                        break;
                    default:
                        decoder.k();
                        break;
                }
            }
        } while (key > 0);
    }


    /**
     * Each value is keyed by its Java field name, and dataList is converted entry by entry through
     * NonSubmitTaskDetail.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("NonSubmitTaskListRes")
                .c().b("isPresent", isPresent).d("timestamp", timestamp)
                .b("msg", msg).b("code", code).b("dataList", NonSubmitTaskDetail.toDPObjectArray(dataList)).b("count", count).a();
    }


    /**
     * Each key is written just before its value, in the types CREATOR expects: a long after 10847
     * and a string after 42880. The closing -1 ends the reader's loop.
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
        out.writeInt(17911);
        out.writeTypedArray(this.dataList, flags);
        out.writeInt(21672);
        out.writeInt(this.count);
        out.writeInt(-1);
    }
}
