/*
 * Holds a response whose payload is a single boolean, data, beside the inherited status fields
 * isPresent, timestamp, msg and code. One object can be filled by Gson through the @SerializedName
 * key, by decode from a keyed archive stream, or by CREATOR from a Parcel that writeToParcel
 * produced. It can also be turned into a DPObject. Every field keeps the same integer key across
 * decode, writeToParcel and createFromParcel.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class GradeAwardRes extends PaipaiRes {

    @SerializedName("data")
    public boolean data;

    /**
     * Type 54573 produces a present object. Every other type produces one with isPresent false,
     * and data is false in both cases.
     */
    public static final DecodingFactory<GradeAwardRes> DECODER = new DecodingFactory<GradeAwardRes>() {
        public GradeAwardRes[] createArray(int size) {
            return new GradeAwardRes[size];
        }

        public GradeAwardRes createInstance(int type) {
            if (type == 54573) {
                return new GradeAwardRes();
            }
            return new GradeAwardRes(false);
        }
    };
    public static final Parcelable.Creator<GradeAwardRes> CREATOR = new Parcelable.Creator<GradeAwardRes>() {
        public GradeAwardRes createFromParcel(Parcel p) {
            // The object starts with the constructor defaults, and each key read from the parcel
            // overwrites one field until -1 is reached.
            GradeAwardRes obj = new GradeAwardRes();
            while (true) {
                int i = p.readInt();
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = p.readInt() == 1;
                } else if (i == 10847) {
                    obj.timestamp = p.readLong();
                } else if (i == 42880) {
                    obj.msg = p.readString();
                } else if (i == 44483) {
                    obj.code = p.readInt();
                } else if (i == 61316) {
                    // data travels as an int, and only 1 reads as true. Any other value, such as 0
                    // or 2, reads as false, which matches writeToParcel writing 1 or 0.
                    obj.data = p.readInt() == 1;
                }
            }
        }

        public GradeAwardRes[] newArray(int size) {
            return new GradeAwardRes[size];
        }
    };

    /**
     * data starts false, so an object built here reports false until a decoder or Gson sets it.
     */
    public GradeAwardRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    public GradeAwardRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    public GradeAwardRes(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    /**
     * An empty or null array maps to null, not to a zero-length array. Null entries map to null at
     * the same position.
     */
    public static DPObject[] toDPObjectArray(GradeAwardRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objs = new DPObject[array.length];
        for (int i = 0; i < objs.length; i++) {
            if (array[i] != null) {
                objs[i] = array[i].toDPObject();
            } else {
                objs[i] = null;
            }
        }
        return objs;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // A positive value selects the field to assign and zero or below ends decoding. data
            // is read with decoder.d(), the same call used for the boolean isPresent.
            int key = decoder.l();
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
                    case 61316:
                        this.data = decoder.d();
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

    public DPObject toDPObject() {
        return new DPObject("GradeAwardRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data).a();
    }

    /**
     * Each key is written before its value, and -1 is written after the last pair, so
     * createFromParcel knows where this object ends.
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
        out.writeInt(this.data ? 1 : 0);
        out.writeInt(-1);
    }
}
