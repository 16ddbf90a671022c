/*
 * Wraps grade details as a response: the inherited isPresent, timestamp, msg and code fields, plus
 * a nested GradeDetails under data. The fields are carried by tag three ways: through decode with
 * DECODER from an Unarchiver, through writeToParcel and CREATOR over an Android Parcel, and into a
 * DPObject by toDPObject. Both readers start from a default instance, so any missing tag keeps its
 * constructor value.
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

public class GradeInfoRes extends PaipaiRes {
    public static final Parcelable.Creator<GradeInfoRes> CREATOR;
    public static final DecodingFactory<GradeInfoRes> DECODER;
    @SerializedName(value = "data")
    public GradeDetails data;

    /**
     * Null or zero-length input gives null; each null entry stays null at its index.
     */
    public static DPObject[] toDPObjectArray(final GradeInfoRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        final DPObject[] objects = new DPObject[array.length];
        for (int length = array.length, i = 0; i < length; ++i) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        int i;
        // Loops while l() returns a positive value and dispatches on that value. Unknown values
        // are handed to k(), so later known tags are still reached.
        while ((i = unarchiver.l()) > 0) {
            switch (i) {
                default: {
                    unarchiver.k();
                    continue;
                }
                case 2633: {
                    this.isPresent = unarchiver.d();
                    continue;
                }
                case 10847: {
                    this.timestamp = unarchiver.f();
                    continue;
                }
                case 42880: {
                    this.msg = unarchiver.i();
                    continue;
                }
                case 44483: {
                    this.code = unarchiver.e();
                    continue;
                }
                case 61316: {
                    // data is replaced by what GradeDetails.DECODER produces through a(),
                    // overriding the placeholder from the constructor.
                    this.data = unarchiver.a(GradeDetails.DECODER);
                    continue;
                }
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data is emitted only when it is non-null and its isPresent is true. A null data and one
        // marked absent both give null under the "data" key.
        return new DPObject("GradeInfoRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Each field is laid out as an int tag then its value, and the record is closed by -1.
        // CREATOR reads the same tags, so a field added here needs a matching case there with the
        // same value type: timestamp as a long, code as an int.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeParcelable(this.data, flags);
        parcel.writeInt(-1);
    }

    static {
        DECODER = new DecodingFactory<GradeInfoRes>() {
            public GradeInfoRes[] createArray(int length) {
                return new GradeInfoRes[length];
            }

            public GradeInfoRes createInstance(int type) {
                // Type 52468 selects a present instance; other types give isPresent false.
                if (type == 52468) {
                    return new GradeInfoRes();
                }
                return new GradeInfoRes(false);
            }
        };
        CREATOR = new Parcelable.Creator<GradeInfoRes>() {
            public GradeInfoRes createFromParcel(final Parcel parcel) {
                // Begins with isPresent true, an empty msg and a placeholder data, each
                // overwritten only when its tag is read.
                final GradeInfoRes gradeInfoRes = new GradeInfoRes();
                while (true) {
                    final int tag = parcel.readInt();
                    // -1 is the terminator that writeToParcel appends.
                    if (tag == -1) {
                        break;
                    }
                    switch (tag) {
                        case 2633: {
                            gradeInfoRes.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 10847: {
                            gradeInfoRes.timestamp = parcel.readLong();
                            continue;
                        }
                        case 42880: {
                            gradeInfoRes.msg = parcel.readString();
                            continue;
                        }
                        case 44483: {
                            gradeInfoRes.code = parcel.readInt();
                            continue;
                        }
                        case 61316: {
                            // readParcelable is given a SingleClassLoader for GradeDetails as the
                            // class loader for the nested object.
                            gradeInfoRes.data = (GradeDetails) parcel.readParcelable(new SingleClassLoader(GradeDetails.class));
                            continue;
                        }
                    }
                }
                return gradeInfoRes;
            }

            public GradeInfoRes[] newArray(final int size) {
                return new GradeInfoRes[size];
            }
        };
    }

    public GradeInfoRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The placeholder GradeDetails is created absent, at depth 0.
        this.data = new GradeDetails(false, 0);
    }

    public GradeInfoRes(final boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new GradeDetails(false, 0);
    }

    public GradeInfoRes(final boolean isPresent, final int depth) {
        // Each nesting level adds one to depth. At depth 11, nextDepth is 12 and data is set to
        // null instead of a new GradeDetails.
        final int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        GradeDetails data;
        if (nextDepth < 12) {
            data = new GradeDetails(false, nextDepth);
        } else {
            data = null;
        }
        this.data = data;
    }
}
