/*
 * Wraps a paged grade-growth listing as a response: the inherited isPresent, timestamp, msg and
 * code fields, plus a nested GradeGrowthListResult under data. The same fields travel three ways,
 * each keyed by the same integer tags. decode reads them from an Unarchiver through DECODER,
 * writeToParcel and CREATOR move them through an Android Parcel, and toDPObject rebuilds them as a
 * named DPObject. Both readers start from a default instance, so any tag that never arrives leaves
 * the constructor's value in place.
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

public class GradeGrowthDetailListRes extends PaipaiRes {
    public static final Parcelable.Creator<GradeGrowthDetailListRes> CREATOR;
    public static final DecodingFactory<GradeGrowthDetailListRes> DECODER;
    @SerializedName(value = "data")
    public GradeGrowthListResult data;

    /**
     * Returns null, not an empty array, when the input is null or has no elements. A null entry
     * stays a null slot, so [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(final GradeGrowthDetailListRes[] array) {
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
        // The loop runs while l() returns a positive value. That value picks the field case, and a
        // value with no case goes to k() so the loop can move on. Fields are matched by tag rather
        // than position, so they may arrive in any order.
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
                    // The nested result is decoded with its own DECODER through a(), replacing the
                    // placeholder set by the constructor.
                    this.data = unarchiver.a(GradeGrowthListResult.DECODER);
                    continue;
                }
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data contributes its own DPObject only when its isPresent flag is true; otherwise null
        // is stored under the "data" key.
        return new DPObject("GradeGrowthDetailListRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Each field is written as an int tag followed by its value, and -1 closes the record.
        // CREATOR relies on that end marker and on these same tags, so a new field needs a
        // matching case there. A default instance writes 2633, 1, 10847, 0L, 42880, "", 44483, 0,
        // 61316, then data, then -1.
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
        DECODER = new DecodingFactory<GradeGrowthDetailListRes>() {
            public GradeGrowthDetailListRes[] createArray(int length) {
                return new GradeGrowthDetailListRes[length];
            }

            public GradeGrowthDetailListRes createInstance(int type) {
                // Only type 1700 yields an instance with isPresent true; any other type gives one
                // marked absent.
                if (type == 1700) {
                    return new GradeGrowthDetailListRes();
                }
                return new GradeGrowthDetailListRes(false);
            }
        };
        CREATOR = new Parcelable.Creator<GradeGrowthDetailListRes>() {
            public GradeGrowthDetailListRes createFromParcel(final Parcel parcel) {
                // isPresent is true and data is an absent placeholder until their tags are read.
                final GradeGrowthDetailListRes gradeGrowthDetailListRes = new GradeGrowthDetailListRes();
                while (true) {
                    final int tag = parcel.readInt();
                    // -1 is the end marker that writeToParcel appends last.
                    if (tag == -1) {
                        break;
                    }
                    switch (tag) {
                        case 2633: {
                            gradeGrowthDetailListRes.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 10847: {
                            gradeGrowthDetailListRes.timestamp = parcel.readLong();
                            continue;
                        }
                        case 42880: {
                            gradeGrowthDetailListRes.msg = parcel.readString();
                            continue;
                        }
                        case 44483: {
                            gradeGrowthDetailListRes.code = parcel.readInt();
                            continue;
                        }
                        case 61316: {
                            // The SingleClassLoader for GradeGrowthListResult is the class loader
                            // readParcelable uses to rebuild the nested object.
                            gradeGrowthDetailListRes.data = (GradeGrowthListResult) parcel.readParcelable(new SingleClassLoader(GradeGrowthListResult.class));
                            continue;
                        }
                    }
                }
                return gradeGrowthDetailListRes;
            }

            public GradeGrowthDetailListRes[] newArray(final int size) {
                return new GradeGrowthDetailListRes[size];
            }
        };
    }

    public GradeGrowthDetailListRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The placeholder data is built at depth 0 and marked absent.
        this.data = new GradeGrowthListResult(false, 0);
    }

    public GradeGrowthDetailListRes(final boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new GradeGrowthListResult(false, 0);
    }

    public GradeGrowthDetailListRes(final boolean isPresent, final int depth) {
        // depth limits how far nested defaults are built. With depth 10, nextDepth is 11 and a
        // child is made at depth 11. With depth 11, nextDepth reaches 12 and data is left null.
        final int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        GradeGrowthListResult data;
        if (nextDepth < 12) {
            data = new GradeGrowthListResult(false, nextDepth);
        } else {
            data = null;
        }
        this.data = data;
    }
}
