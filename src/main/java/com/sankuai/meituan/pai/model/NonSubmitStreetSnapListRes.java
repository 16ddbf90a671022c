/*
 * Holds a response with a list of NonSubmitStreetSnapDetail entries and a count, and moves it
 * between three forms: an archive stream read by decode, a DPObject built by toDPObject, and an
 * Android Parcel written by writeToParcel and read by CREATOR. The Parcel and archive forms mark
 * each field with the same integer key, for example 2633 for isPresent and 17911 for dataList. The
 * inherited isPresent, timestamp, msg and code travel beside the two declared fields.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class NonSubmitStreetSnapListRes extends PaipaiRes {
    public static final DecodingFactory<NonSubmitStreetSnapListRes> DECODER = new DecodingFactory<NonSubmitStreetSnapListRes>() {

        public NonSubmitStreetSnapListRes[] createArray(
                int size) {
            return (new NonSubmitStreetSnapListRes[size]);
        }


        // Token 62227 gives a default instance with isPresent true. Any other token gives the same
        // defaults with isPresent false.
        public NonSubmitStreetSnapListRes createInstance(int token) {
            if (token == 62227) {
                return new NonSubmitStreetSnapListRes();
            }
            return new NonSubmitStreetSnapListRes(false);
        }
    };
    @SerializedName("dataList")
    public NonSubmitStreetSnapDetail[] dataList;
    /**
     * 任务数
     */
    @SerializedName("count")
    public int count;
    public static final Parcelable.Creator<NonSubmitStreetSnapListRes> CREATOR = new Parcelable.Creator<NonSubmitStreetSnapListRes>() {

        // Starts from the no-arg defaults, so a key missing from the parcel leaves its field at
        // the default. Keys may come in any order, and reading stops at the -1 that writeToParcel
        // writes last.
        public NonSubmitStreetSnapListRes createFromParcel(Parcel in) {
            NonSubmitStreetSnapListRes obj = new NonSubmitStreetSnapListRes();
            int flag;
            while ((flag = in.readInt()) != -1) {
                switch (flag) {
                    case 2633: {
                        // Any stored int other than 1 reads as false, which matches the 1 or 0
                        // written for isPresent.
                        obj.isPresent = (in.readInt() == 1);
                        break;
                    }
                    case 10847: {
                        obj.timestamp = in.readLong();
                        break;
                    }
                    case 42880: {
                        obj.msg = in.readString();
                        break;
                    }
                    case 44483: {
                        obj.code = in.readInt();
                        break;
                    }
                    case 17911: {
                        NonSubmitStreetSnapDetail[] res = in.createTypedArray(NonSubmitStreetSnapDetail.CREATOR);
                        obj.dataList = res;
                        break;
                    }
                    case 21672: {
                        obj.count = in.readInt();
                        break;
                    }
                }
            }
            return obj;
        }


        public NonSubmitStreetSnapListRes[] newArray(int size) {
            return (new NonSubmitStreetSnapListRes[size]);
        }
    };

    /**
     * dataList starts as a zero-length array rather than null, so code reading a fresh object can
     * take its length at once.
     */
    public NonSubmitStreetSnapListRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitStreetSnapDetail[0];
        this.count = 0;
    }


    /**
     * Gives the same field values as the other constructors, with isPresent taken from the
     * argument.
     */
    public NonSubmitStreetSnapListRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitStreetSnapDetail[0];
        this.count = 0;
    }


    public NonSubmitStreetSnapListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitStreetSnapDetail[0];
        this.count = 0;
    }

    /**
     * Returns null, not an empty array, when the input is null or empty. Otherwise the output has
     * the same length, and null elements stay null: {a, null} gives {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(NonSubmitStreetSnapListRes[] array) {
        DPObject[] out = null;
        if ((array != null) && (array.length > 0)) {
            out = (new DPObject[array.length]);
            for (int i = 0, len = array.length; i < len; i++) {
                NonSubmitStreetSnapListRes model = array[i];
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
        // Loops until a non-positive key comes back. A known key overwrites its field, and other
        // positive keys go to decoder.k(). Fields whose key never appears keep the values the
        // object already held.
        int key = 0;
        do {
            key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633: {
                        this.isPresent = decoder.d();
                        break;
                    }
                    case 10847: {
                        this.timestamp = decoder.f();
                        break;
                    }
                    case 42880: {
                        this.msg = decoder.i();
                        break;
                    }
                    case 44483: {
                        this.code = decoder.e();
                        break;
                    }
                    case 17911: {
                        this.dataList = decoder.c(NonSubmitStreetSnapDetail.DECODER);
                        break;
                    }
                    case 21672: {
                        this.count = decoder.e();
                        break;
                    }
                    default: {
                        decoder.k();
                        break;
                    }
                }
            }
        } while (key > 0);
    }


    /**
     * Each value is paired with its Java field name, and dataList is converted element by element
     * through NonSubmitStreetSnapDetail.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("NonSubmitStreetSnapListRes")
                .c().b("isPresent", isPresent).d("timestamp", timestamp)
                .b("msg", msg).b("code", code).b("dataList", NonSubmitStreetSnapDetail.toDPObjectArray(dataList)).b("count", count).a();
    }


    /**
     * Each key must match a case in CREATOR, and the value written after it must have the type
     * that case reads. For example, key 10847 is followed by a long for timestamp.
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
