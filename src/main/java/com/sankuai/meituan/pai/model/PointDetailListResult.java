/*
 * Holds one page of PointDetail entries together with paging counters (total pages, total count,
 * page size and page number) and converts the whole page between an Unarchiver stream, an Android
 * Parcel and DPObject form. The entries array is always handled through PointDetail's DECODER,
 * CREATOR and toDPObjectArray. This class is in turn the payload that PointDetailListRes nests
 * under its data field. Each field keeps one integer key across decode, createFromParcel and
 * writeToParcel.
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

/**
 * 积分明细列表数据
 */
public class PointDetailListResult extends BasicModel {

    public static final DecodingFactory<PointDetailListResult> DECODER = new DecodingFactory<PointDetailListResult>() {
        @Override
        public PointDetailListResult[] createArray(int size) {
            return new PointDetailListResult[size];
        }

        @Override
        public PointDetailListResult createInstance(int type) {
            // Type 5447 yields a present result; other types yield isPresent false.
            return type == 5447 ? new PointDetailListResult() : new PointDetailListResult(false);
        }
    };

    public static final Parcelable.Creator<PointDetailListResult> CREATOR = new Parcelable.Creator<PointDetailListResult>() {
        @Override
        public PointDetailListResult createFromParcel(Parcel parcel) {
            PointDetailListResult obj = new PointDetailListResult();
            while (true) {
                // Reads key/value pairs until -1. Key 17911 rebuilds the entry array through
                // PointDetail.CREATOR, and keys that never appear keep defaults such as pageNo 1
                // and an empty dataList.
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = parcel.readInt() == 1;
                } else if (i == 9292) {
                    obj.totalCount = parcel.readInt();
                } else if (i == 17911) {
                    obj.dataList = parcel.createTypedArray(PointDetail.CREATOR);
                } else if (i == 45670) {
                    obj.totalPage = parcel.readInt();
                } else if (i == 49174) {
                    obj.pageNo = parcel.readInt();
                } else if (i == 58377) {
                    obj.pageSize = parcel.readInt();
                }
            }
        }

        @Override
        public PointDetailListResult[] newArray(int size) {
            return new PointDetailListResult[size];
        }
    };

    @SerializedName("dataList")
    public PointDetail[] dataList;

    @SerializedName("totalPage")
    public int totalPage;

    @SerializedName("totalCount")
    public int totalCount;

    @SerializedName("pageSize")
    public int pageSize;

    @SerializedName("pageNo")
    public int pageNo;

    /**
     * pageNo starts at 1 while the other counters start at 0, so a default instance reads as page
     * 1 with no entries and no totals.
     */
    public PointDetailListResult() {
        this.isPresent = true;
        this.dataList = new PointDetail[0];
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 1;
    }

    public PointDetailListResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.dataList = new PointDetail[0];
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 1;
    }

    /**
     * PointDetailListRes calls this form with isPresent false to build its placeholder data. The
     * field defaults match the other two constructors.
     */
    public PointDetailListResult(boolean isPresent, int seq) {
        int i = seq + 1;
        this.isPresent = isPresent;
        this.dataList = new PointDetail[0];
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 1;
    }

    public static DPObject[] toDPObjectArray(PointDetailListResult[] array) {
        // Null or empty input returns null. Otherwise the output has the input's length and keeps
        // its null positions.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpobjects = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                dpobjects[i] = array[i].toDPObject();
            } else {
                dpobjects[i] = null;
            }
        }
        return dpobjects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Keys may come in any order, and each paging counter arrives under its own key. The
            // loop returns at the first key that is zero or negative, and unknown positive keys go
            // to decoder.k().
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 9292:
                        this.totalCount = decoder.e();
                        break;
                    case 17911:
                        this.dataList = decoder.c(PointDetail.DECODER);
                        break;
                    case 45670:
                        this.totalPage = decoder.e();
                        break;
                    case 49174:
                        this.pageNo = decoder.e();
                        break;
                    case 58377:
                        this.pageSize = decoder.e();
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
        // dataList goes through PointDetail.toDPObjectArray, so an empty page is stored as null
        // rather than as an empty array.
        return new DPObject("PointDetailListResult").c()
                .b("isPresent", isPresent)
                .b("dataList", PointDetail.toDPObjectArray(dataList))
                .b("totalPage", totalPage)
                .b("totalCount", totalCount)
                .b("pageSize", pageSize)
                .b("pageNo", pageNo)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray for dataList pairs with createTypedArray(PointDetail.CREATOR) in the
        // reader. Counters follow in any order under their keys, and the closing -1 ends the
        // reader's loop.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(17911);
        out.writeTypedArray(this.dataList, flags);
        out.writeInt(45670);
        out.writeInt(this.totalPage);
        out.writeInt(9292);
        out.writeInt(this.totalCount);
        out.writeInt(58377);
        out.writeInt(this.pageSize);
        out.writeInt(49174);
        out.writeInt(this.pageNo);
        out.writeInt(-1);
    }
}
