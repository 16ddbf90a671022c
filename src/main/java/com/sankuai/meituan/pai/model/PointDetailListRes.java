/*
 * Wraps a points-detail list response. Alongside the timestamp, msg and code fields assigned here
 * but not declared here, it holds a data payload of type PointDetailListResult. Like the other
 * models, it converts between an Unarchiver stream, an Android Parcel and a DPObject, always
 * delegating the payload to PointDetailListResult's own DECODER, parcel code or toDPObject. The
 * constructors seed data with a not-present PointDetailListResult, not null, and toDPObject
 * reports that placeholder as null.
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

/**
 * 积分明细列表 Res
 */
public class PointDetailListRes extends PaipaiRes {

    public static final DecodingFactory<PointDetailListRes> DECODER = new DecodingFactory<PointDetailListRes>() {
        @Override
        public PointDetailListRes[] createArray(int size) {
            return new PointDetailListRes[size];
        }

        @Override
        public PointDetailListRes createInstance(int type) {
            // Type 27474 gives a present response; any other type gives isPresent false.
            return type == 27474 ? new PointDetailListRes() : new PointDetailListRes(false);
        }
    };

    public static final Parcelable.Creator<PointDetailListRes> CREATOR = new Parcelable.Creator<PointDetailListRes>() {
        @Override
        public PointDetailListRes createFromParcel(Parcel parcel) {
            PointDetailListRes obj = new PointDetailListRes();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = parcel.readInt() == 1;
                } else if (i == 10847) {
                    // timestamp travels as a long under key 10847, matching writeLong in
                    // writeToParcel.
                    obj.timestamp = parcel.readLong();
                } else if (i == 42880) {
                    obj.msg = parcel.readString();
                } else if (i == 44483) {
                    obj.code = parcel.readInt();
                } else if (i == 61316) {
                    // The SingleClassLoader is built around PointDetailListResult, the only type
                    // writeToParcel puts under key 61316.
                    obj.data = (PointDetailListResult) parcel.readParcelable(new SingleClassLoader(PointDetailListResult.class));
                }
            }
        }

        @Override
        public PointDetailListRes[] newArray(int size) {
            return new PointDetailListRes[size];
        }
    };

    @SerializedName("data")
    public PointDetailListResult data;

    public PointDetailListRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data starts as a not-present placeholder instead of null. Because its isPresent is
        // false, toDPObject emits null for it.
        this.data = new PointDetailListResult(false, 0);
    }

    public PointDetailListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PointDetailListResult(false, 0);
    }

    public PointDetailListRes(boolean isPresent, int seq) {
        // This is the only constructor where seq affects a field. It is bumped to i and passed on
        // while i is below 12: seq 0 gives a nested result built with seq 1, whereas seq 11 or
        // more gives i = 12 and data null.
        int i = seq + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = i < 12 ? new PointDetailListResult(false, i) : null;
    }

    public static DPObject[] toDPObjectArray(PointDetailListRes[] array) {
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
            // Key 61316 fills data through decoder.a with PointDetailListResult.DECODER. As with
            // every key here, a later duplicate overwrites an earlier one, and the loop ends at
            // the first key at or below zero.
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
                        this.data = decoder.a(PointDetailListResult.DECODER);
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

    @Override
    public DPObject toDPObject() {
        // data is exported only when it is non-null and present; otherwise the entry is null. This
        // means the default placeholder and a missing payload look the same in the DPObject.
        return new DPObject("PointDetailListRes").c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", data != null && data.isPresent ? data.toDPObject() : null)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value follows its key and the run ends with -1. writeParcelable nests data's own
        // key/value run, which createFromParcel reads back via readParcelable.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        out.writeParcelable(data, flags);
        out.writeInt(-1);
    }
}
