/*
 * Carries an income-ranking response: the shared response fields plus an IncomeRanking held in
 * data. DECODER and decode rebuild it from an Unarchiver, CREATOR and writeToParcel round-trip it
 * through a Parcel, and toDPObject produces a DPObject. Both decoders dispatch on integer tags and
 * use the same tag-to-field pairs, such as 44483 for code and 61316 for data. The nested
 * IncomeRanking is decoded with its own DECODER or CREATOR, so the two classes must agree on their
 * formats.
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

public class IncomeRankRes extends PaipaiRes {
    /**
     * createInstance yields a present default for type 38577 and a default with isPresent false
     * for any other type.
     */
    public static final DecodingFactory<IncomeRankRes> DECODER = new DecodingFactory<IncomeRankRes>() {
        @Override
        public IncomeRankRes[] createArray(int size) {
            return new IncomeRankRes[size];
        }

        @Override
        public IncomeRankRes createInstance(int type) {
            return type == 38577 ? new IncomeRankRes() : new IncomeRankRes(false);
        }
    };
    public static final Parcelable.Creator<IncomeRankRes> CREATOR = new Parcelable.Creator<IncomeRankRes>() {
        @Override
        public IncomeRankRes createFromParcel(Parcel parcel) {
            IncomeRankRes object = new IncomeRankRes();
            // Consumes tag and value pairs until -1. A tag with no case matches nothing and reads
            // no value, so the next int is taken as a tag.
            while (true) {
                int _mediaType = parcel.readInt();
                if (_mediaType == -1) {
                    return object;
                }
                
                switch(_mediaType) {
                case 2633:
                    object.isPresent = parcel.readInt() == 1;
                    break;
                case 10847:
                    object.timestamp= parcel.readLong();
                    break;
                case 42880:
                    object.msg = parcel.readString();
                    break;
                case 44483:
                    object.code = parcel.readInt();
                    break;
                case 61316:
                    object.data=(IncomeRanking) parcel.readParcelable(new SingleClassLoader(IncomeRanking.class));
                    break;
                }
            }
        }

        @Override
        public IncomeRankRes[] newArray(int size) {
            return new IncomeRankRes[size];
        }
    };
    @SerializedName("data")
    public IncomeRanking data;

    /**
     * Present default: zero timestamp and code, empty msg, and an IncomeRanking built with (false,
     * 0).
     */
    public IncomeRankRes() {
        isPresent = true;
        timestamp = 0L;
        msg = "";
        code = 0;
        data = new IncomeRanking(false, 0);
    }

    public IncomeRankRes(boolean init) {
        isPresent = init;
        timestamp = 0L;
        msg = "";
        code = 0;
        data = new IncomeRanking(false, 0);
    }
    /**
     * The level is incremented before use. data is built at the new level while it stays below 12,
     * so input 11 leaves data null and input 3 builds the ranking at level 4.
     */
    public IncomeRankRes(boolean init, int level) {
    	level++;
        isPresent = init;
        timestamp = 0L;
        msg = "";
        code = 0;
        data = level < 12 ? new IncomeRanking(false, level) : null;
    }
    /**
     * Null or empty input returns null. Otherwise each slot maps to its element's DPObject, and
     * null slots stay null.
     */
    public static DPObject[] toDPObjectArray(IncomeRankRes[] objects) {
        if (objects == null || objects.length <= 0) {
            return null;
        }
        DPObject[] dPObjects = new DPObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                dPObjects[i] = objects[i].toDPObject();
            } else {
                dPObjects[i] = null;
            }
        }
        return dPObjects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops on keys from decoder.l(), stopping at zero or below. Recognised keys set their
        // field, and others go to decoder.k().
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
            case 2633:
                isPresent = decoder.d();
                break;
            case 10847:
                timestamp = decoder.f();
                break;
            case 42880:
                msg = decoder.i();
                break;
            case 44483:
                code = decoder.e();
                break;
            case 61316:
                data = decoder.a(IncomeRanking.DECODER);
                break;
            default:
                decoder.k();
                break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // Reads data.isPresent directly, so data must be non-null here. When that flag is false,
        // the data entry is written as null.
        return new DPObject("IncomeRankRes").c().b("isPresent", isPresent).d("timestamp", timestamp).b("msg", msg)
                .b("code", code).b("data", data.isPresent?data.toDPObject():null).a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes tag and value pairs in field order and ends with -1. The reader matches by tag,
        // so this order only needs to keep -1 last.
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(timestamp);
        out.writeInt(42880);
        out.writeString(msg);
        out.writeInt(44483);
        out.writeInt(code);
        out.writeInt(61316);
        out.writeParcelable(data, flags);
        out.writeInt(-1);
    }
}
