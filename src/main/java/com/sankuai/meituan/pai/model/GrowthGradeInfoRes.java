/*
 * Wraps one GrowthGradeInfo as the data of a response. The timestamp, msg and code fields it fills
 * are inherited from PaipaiRes. decode reads the inherited fields and the nested data from an
 * Unarchiver by integer tags, and data is built through GrowthGradeInfo.DECODER. writeToParcel
 * writes the same fields as tag/value pairs ending with -1 and stores data with writeParcelable.
 * CREATOR reads them back into a fresh instance. toDPObject builds a DPObject and puts data in
 * only when data is marked present.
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

public class GrowthGradeInfoRes extends PaipaiRes {

    public static final DecodingFactory<GrowthGradeInfoRes> DECODER = new DecodingFactory<GrowthGradeInfoRes>() {
        @Override
        public GrowthGradeInfoRes[] createArray(int size) {
            return new GrowthGradeInfoRes[size];
        }

        // Only the type code 25091 gives a present response. Any other code uses the one-argument
        // constructor with false, which still attaches a non-present GrowthGradeInfo as data.
        @Override
        public GrowthGradeInfoRes createInstance(int type) {
            return type == 25091 ? new GrowthGradeInfoRes() : new GrowthGradeInfoRes(false);
        }
    };

    public static final Parcelable.Creator<GrowthGradeInfoRes> CREATOR = new Parcelable.Creator<GrowthGradeInfoRes>() {
        @Override
        public GrowthGradeInfoRes createFromParcel(Parcel in) {
            GrowthGradeInfoRes obj = new GrowthGradeInfoRes();
            // Reads tag/value pairs until -1. data is read as a Parcelable through a
            // SingleClassLoader for GrowthGradeInfo and cast to that type. If a null data was
            // written, readParcelable gives back null.
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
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
                    case 61316:
                        obj.data = (GrowthGradeInfo) in.readParcelable(new SingleClassLoader(GrowthGradeInfo.class));
                        break;
                }
            }
        }

        @Override
        public GrowthGradeInfoRes[] newArray(int size) {
            return new GrowthGradeInfoRes[size];
        }
    };

    @SerializedName("data")
    public GrowthGradeInfo data;

    /**
     * Delegates so that a present response gets the same defaults as the flagged constructor.
     */
    public GrowthGradeInfoRes() {
        this(true);
    }

    public GrowthGradeInfoRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data is never null after this constructor. It starts as a non-present GrowthGradeInfo,
        // so toDPObject stores it as null until decode replaces it.
        this.data = new GrowthGradeInfo(false, 0);
    }

    public GrowthGradeInfoRes(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // The counter sets a limit on building nested defaults. It is incremented first, so data
        // is created only while the new value is below 12. Passing 0 gives 1 and creates data with
        // counter 1. Passing 11 gives 12 and leaves data null.
        this.data = i < 12 ? new GrowthGradeInfo(false, i) : null;
    }

    /**
     * Returns null for null or empty input. Otherwise each non-null response becomes its DPObject
     * at the same index, and null entries stay null.
     */
    public static DPObject[] toDPObjectArray(GrowthGradeInfoRes[] responses) {
        DPObject[] objects = null;
        if (!(responses == null || responses.length <= 0)) {
            objects = new DPObject[responses.length];
            int length = responses.length;
            for (int i = 0; i < length; i++) {
                if (responses[i] != null) {
                    objects[i] = responses[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Keys greater than zero select a field, and the first key of zero or less ends the loop.
        // Keys with no case fall to the default branch, so unknown members do not stop decoding of
        // the known ones.
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 10847:
                        this.timestamp = unarchiver.f();
                        break;
                    case 42880:
                        this.msg = unarchiver.i();
                        break;
                    case 44483:
                        this.code = unarchiver.e();
                        break;
                    case 61316:
                        this.data = unarchiver.a(GrowthGradeInfo.DECODER);
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // Reads data.isPresent directly, so it depends on data being non-null, as every
        // constructor makes it. timestamp, a long, uses d() while the other fields use b().
        return new DPObject("GrowthGradeInfoRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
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
        // writeParcelable records the object's class before its own tag stream, which is why the
        // reader needs a class loader for GrowthGradeInfo.
        out.writeParcelable(this.data, flags);
        out.writeInt(-1);
    }

}
