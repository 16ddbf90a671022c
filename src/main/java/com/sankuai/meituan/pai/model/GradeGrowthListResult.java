/*
 * Holds one page of grade-growth entries: a GradeGrowthDetail array plus page number, page size,
 * total count and total pages, with the inherited isPresent flag. It is the nested data of
 * GradeGrowthDetailListRes and moves through the same three paths: decode from an Unarchiver via
 * DECODER, writeToParcel with CREATOR for an Android Parcel, and toDPObject into a DPObject. Each
 * field is keyed by a fixed integer tag. Both readers start from the no-argument constructor, so
 * absent tags keep its defaults: an empty list, zero counts and pageNo 1.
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

public class GradeGrowthListResult extends BasicModel {
    public static final Parcelable.Creator<GradeGrowthListResult> CREATOR;
    public static final DecodingFactory<GradeGrowthListResult> DECODER;
    @SerializedName(value = "detailList")
    public GradeGrowthDetail[] detailList;
    @SerializedName(value = "pageNo")
    public int pageNo;
    @SerializedName(value = "pageSize")
    public int pageSize;
    @SerializedName(value = "totalCount")
    public int totalCount;
    @SerializedName(value = "totalPage")
    public int totalPage;

    /**
     * Null or empty input returns null rather than an empty array; null elements map to null slots
     * at the same positions.
     */
    public static DPObject[] toDPObjectArray(final GradeGrowthListResult[] array) {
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
        // Fields are matched by tag while l() returns a positive value, so their order in the
        // stream does not matter. Values without a case go to k() and the loop continues.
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
                case 49174: {
                    this.pageNo = unarchiver.e();
                    continue;
                }
                case 28344: {
                    // The detail entries are decoded with GradeGrowthDetail.DECODER through c(),
                    // replacing the empty default array.
                    this.detailList = unarchiver.c(GradeGrowthDetail.DECODER);
                    continue;
                }
                case 45670: {
                    this.totalPage = unarchiver.e();
                    continue;
                }
                case 9292: {
                    this.totalCount = unarchiver.e();
                    continue;
                }
                case 58377: {
                    this.pageSize = unarchiver.e();
                    continue;
                }
            }
        }
    }

    public DPObject toDPObject() {
        // detailList is converted with GradeGrowthDetail.toDPObjectArray, and the four page
        // counters follow as plain ints under their own names.
        return new DPObject("GradeGrowthListResult").c().b("isPresent", this.isPresent).b("detailList", GradeGrowthDetail.toDPObjectArray(this.detailList)).b("totalPage", this.totalPage).b("totalCount", this.totalCount).b("pageSize", this.pageSize).b("pageNo", this.pageNo).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The write order differs from decode's case order, which is harmless because CREATOR
        // dispatches on the tag. writeTypedArray stores the array length with its elements so
        // createTypedArray can rebuild it, and -1 ends the record.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(28344);
        parcel.writeTypedArray(this.detailList, flags);
        parcel.writeInt(45670);
        parcel.writeInt(this.totalPage);
        parcel.writeInt(9292);
        parcel.writeInt(this.totalCount);
        parcel.writeInt(58377);
        parcel.writeInt(this.pageSize);
        parcel.writeInt(49174);
        parcel.writeInt(this.pageNo);
        parcel.writeInt(-1);
    }

    static {
        DECODER = new DecodingFactory<GradeGrowthListResult>() {
            public GradeGrowthListResult[] createArray(int length) {
                return new GradeGrowthListResult[length];
            }

            public GradeGrowthListResult createInstance(int type) {
                // Type 16356 gives a present instance; every other type gives one with isPresent
                // false.
                if (type == 16356) {
                    return new GradeGrowthListResult();
                }
                return new GradeGrowthListResult(false);
            }
        };
        CREATOR = new Parcelable.Creator<GradeGrowthListResult>() {
            public GradeGrowthListResult createFromParcel(final Parcel parcel) {
                // A parcel holding only the isPresent tag and -1 yields pageNo 1, zero counts and
                // an empty detailList.
                final GradeGrowthListResult gradeGrowthListResult = new GradeGrowthListResult();
                while (true) {
                    final int tag = parcel.readInt();
                    // -1 is the terminator written last by writeToParcel.
                    if (tag == -1) {
                        break;
                    }
                    switch (tag) {
                        case 2633: {
                            gradeGrowthListResult.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 49174: {
                            gradeGrowthListResult.pageNo = parcel.readInt();
                            continue;
                        }
                        case 28344: {
                            // createTypedArray uses GradeGrowthDetail.CREATOR to build each entry
                            // of the array.
                            gradeGrowthListResult.detailList = parcel.createTypedArray(GradeGrowthDetail.CREATOR);
                            continue;
                        }
                        case 45670: {
                            gradeGrowthListResult.totalPage = parcel.readInt();
                            continue;
                        }
                        case 9292: {
                            gradeGrowthListResult.totalCount = parcel.readInt();
                            continue;
                        }
                        case 58377: {
                            gradeGrowthListResult.pageSize = parcel.readInt();
                            continue;
                        }
                    }
                }
                return gradeGrowthListResult;
            }

            public GradeGrowthListResult[] newArray(final int size) {
                return new GradeGrowthListResult[size];
            }
        };
    }

    /**
     * pageNo starts at 1 while the other counters start at 0. detailList is an empty array rather
     * than null, so a default instance can be iterated directly.
     */
    public GradeGrowthListResult() {
        this.isPresent = true;
        this.detailList = new GradeGrowthDetail[0];
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 1;
    }

    public GradeGrowthListResult(final boolean isPresent) {
        this.isPresent = isPresent;
        this.detailList = new GradeGrowthDetail[0];
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 1;
    }

    /**
     * Called with a depth by GradeGrowthDetailListRes. It sets the same defaults as the other two
     * constructors, including the empty detailList.
     */
    public GradeGrowthListResult(final boolean isPresent, final int depth) {
        final int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.detailList = new GradeGrowthDetail[0];
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 1;
    }
}
