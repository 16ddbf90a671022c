/*
 * Extends PaipaiRes, whose isPresent, timestamp, msg and code fields it fills, with a data array
 * of StreetMap entries. It converts between the archive stream read by decode, a DPObject from
 * toDPObject, and an Android Parcel written by writeToParcel and rebuilt by CREATOR. Both readers
 * loop over integer tags until an end marker, and each StreetMap element is handled by StreetMap's
 * own DECODER, CREATOR or toDPObjectArray.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class StreetMapRes extends PaipaiRes {
    /**
     * createInstance gives a present object only for the argument 13472, otherwise one with
     * isPresent false.
     */
    public static final DecodingFactory<StreetMapRes> DECODER = new DecodingFactory<StreetMapRes>() {
        @Override
        public StreetMapRes[] createArray(int i) {
            return new StreetMapRes[i];
        }

        @Override
        public StreetMapRes createInstance(int i) {
            return i == 13472 ? new StreetMapRes() : new StreetMapRes(false);
        }
    };
    public static final Parcelable.Creator<StreetMapRes> CREATOR = new Parcelable.Creator<StreetMapRes>() {
        @Override
        public StreetMapRes createFromParcel(Parcel parcel) {
            // Fields whose tags are absent keep the no-arg defaults: timestamp 0, empty msg, code
            // 0 and an empty data array.
            StreetMapRes streetMapRes = new StreetMapRes();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return streetMapRes;
                }
                switch (readInt) {
                    case 2633:
                        streetMapRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        streetMapRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        streetMapRes.msg = parcel.readString();
                        break;
                    case 44483:
                        streetMapRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // Pairs with writeTypedArray in writeToParcel; each element is rebuilt by
                        // StreetMap.CREATOR, which reads up to that element's own -1 marker.
                        streetMapRes.data = parcel.createTypedArray(StreetMap.CREATOR);
                        break;
                    // An unknown tag reads no value, so the tag set here must match writeToParcel.
                    default:
                        break;
                }
            }
        }

        @Override
        public StreetMapRes[] newArray(int i) {
            return new StreetMapRes[i];
        }
    };
    /**
     * Defaults to an empty array rather than null in each constructor.
     */
    @SerializedName("data")
    public StreetMap[] data;

    /**
     * Also sets the inherited timestamp, msg and code, so a fresh response has no null msg or
     * data.
     */
    public StreetMapRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new StreetMap[0];
    }

    public StreetMapRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new StreetMap[0];
    }

    public StreetMapRes(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new StreetMap[0];
    }

    /**
     * Null or empty input gives null; otherwise null slots stay null and others become their
     * DPObject.
     */
    public static DPObject[] toDPObjectArray(StreetMapRes[] ress) {
        if (ress == null || ress.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[ress.length];
        for (int i = 0; i < objects.length; i++) {
            if (ress[i] != null) {
                objects[i] = ress[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A non-positive tag ends the object; unknown positive tags go to unarchiver.k() and
            // the loop goes on.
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
                        // The whole array is decoded through StreetMap.DECODER.
                        this.data = unarchiver.c(StreetMap.DECODER);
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
        // data is converted with StreetMap.toDPObjectArray, so an empty data array is added as
        // null; timestamp goes through d() because it is a long.
        return new DPObject("StreetMapRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", StreetMap.toDPObjectArray(this.data)).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Tag/value pairs for the inherited fields and data, with timestamp as a long, then the -1
        // end marker.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        // Flags i are passed through so each StreetMap is written with the same flags.
        parcel.writeTypedArray(this.data, i);
        parcel.writeInt(-1);
    }
}
