/*
 * Represents one points-detail entry (when it was added, the point amount, an operation type and a
 * business type) as a model that can be read from an Unarchiver stream, written to and read from
 * an Android Parcel, and exported as a DPObject. Each field has one integer key shared by decode,
 * createFromParcel and writeToParcel. PointDetailListResult uses DECODER, CREATOR and
 * toDPObjectArray from here to handle its dataList array.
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
 * 积分明细
 */
public class PointDetail extends BasicModel {

    public static final DecodingFactory<PointDetail> DECODER = new DecodingFactory<PointDetail>() {
        @Override
        public PointDetail[] createArray(int size) {
            return new PointDetail[size];
        }

        @Override
        public PointDetail createInstance(int type) {
            // Only type 52645 gives isPresent true. Other types produce a not-present instance
            // with the same field defaults.
            return type == 52645 ? new PointDetail() : new PointDetail(false);
        }
    };

    public static final Parcelable.Creator<PointDetail> CREATOR = new Parcelable.Creator<PointDetail>() {
        @Override
        public PointDetail createFromParcel(Parcel parcel) {
            PointDetail obj = new PointDetail();
            // Keys 10614 and 17603 carry strings and keys 21454 and 64263 carry ints, matching
            // what writeToParcel puts after each key. The loop returns on -1, and fields whose key
            // is absent keep the constructor's empty string or 0.
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = parcel.readInt() == 1;
                } else if (i == 10614) {
                    obj.addtime = parcel.readString();
                } else if (i == 17603) {
                    obj.bizType = parcel.readString();
                } else if (i == 21454) {
                    obj.point = parcel.readInt();
                } else if (i == 64263) {
                    obj.opType = parcel.readInt();
                }
            }
        }

        @Override
        public PointDetail[] newArray(int size) {
            return new PointDetail[size];
        }
    };

    /**
     * addtime is kept as the string received; nothing here parses it into a number or date.
     */
    @SerializedName("addtime")
    public String addtime;

    @SerializedName("point")
    public int point;

    @SerializedName("opType")
    public int opType;

    @SerializedName("bizType")
    public String bizType;

    /**
     * Strings start as empty rather than null, so a freshly built entry writes "" for them in
     * every output form.
     */
    public PointDetail() {
        this.isPresent = true;
        this.addtime = "";
        this.point = 0;
        this.opType = 0;
        this.bizType = "";
    }

    public PointDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.addtime = "";
        this.point = 0;
        this.opType = 0;
        this.bizType = "";
    }

    public PointDetail(boolean isPresent, int seq) {
        int i = seq + 1;
        this.isPresent = isPresent;
        this.addtime = "";
        this.point = 0;
        this.opType = 0;
        this.bizType = "";
    }

    public static DPObject[] toDPObjectArray(PointDetail[] array) {
        // Null or empty arrays map to null. Each non-null element is converted through toDPObject,
        // and null elements stay null at their index.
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
        // Fills fields as keys arrive, so the stream may list them in any order. The first
        // non-positive key returns, leaving any field not mentioned at its earlier value.
        while (true) {
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 10614:
                        this.addtime = decoder.i();
                        break;
                    case 17603:
                        this.bizType = decoder.i();
                        break;
                    case 21454:
                        this.point = decoder.e();
                        break;
                    case 64263:
                        this.opType = decoder.e();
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
        // Field names mirror the @SerializedName keys, with isPresent added in front.
        return new DPObject("PointDetail").c()
                .b("isPresent", isPresent)
                .b("addtime", addtime)
                .b("point", point)
                .b("opType", opType)
                .b("bizType", bizType)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The key order here (addtime, point, opType, bizType) differs from the reader's and does
        // not need to match. Only the -1 terminator must come last.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10614);
        out.writeString(this.addtime);
        out.writeInt(21454);
        out.writeInt(this.point);
        out.writeInt(64263);
        out.writeInt(this.opType);
        out.writeInt(17603);
        out.writeString(this.bizType);
        out.writeInt(-1);
    }
}
