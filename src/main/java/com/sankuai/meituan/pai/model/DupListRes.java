/*
 * Response model that carries an array of DupPoiInfo entries in data, alongside the inherited
 * isPresent, timestamp, msg and code. It is read through DECODER plus decode or through CREATOR,
 * and written through writeToParcel or toDPObject. Both tagged formats are a run of int tags, each
 * followed by its value, with a closing marker. The list is handed element by element to
 * DupPoiInfo's own DECODER, CREATOR and toDPObjectArray, so any change to that class's format
 * carries into this one.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class DupListRes extends PaipaiRes {
    public static final DecodingFactory<DupListRes> DECODER = new DecodingFactory<DupListRes>() {
        @Override
        public DupListRes[] createArray(int i) {
            return new DupListRes[i];
        }

        @Override
        public DupListRes createInstance(int i) {
            // Only 58142 gives the defaults with isPresent true; any other value gives the same
            // empty fields with isPresent false.
            return (i == 58142) ? new DupListRes() : new DupListRes(false);
        }
    };
    public static final Parcelable.Creator<DupListRes> CREATOR = new Parcelable.Creator<DupListRes>() {
        @Override
        public DupListRes[] newArray(int i) {
            return new DupListRes[i];
        }

        @Override
        public DupListRes createFromParcel(Parcel parcel) {
            // Because this starts from the defaults, data stays a zero-length array, not null, if
            // tag 61316 never appears in the parcel.
            DupListRes dupListRes = new DupListRes();
            while (true) {
                int tag = parcel.readInt();
                // -1 is the last value writeToParcel writes and the only way out of this loop.
                if (tag == -1) {
                    return dupListRes;
                }
                switch (tag) {
                    case 2633:
                        dupListRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        dupListRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        dupListRes.msg = parcel.readString();
                        break;
                    case 44483:
                        dupListRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // Pairs with writeTypedArray below, and each element is rebuilt by
                        // DupPoiInfo.CREATOR.
                        dupListRes.data = parcel.createTypedArray(DupPoiInfo.CREATOR);
                        break;
                }
            }
        }
    };
    /**
     * Every constructor starts this as a zero-length array; decode and createFromParcel replace
     * the whole array rather than appending to it.
     */
    @SerializedName("data")
    public DupPoiInfo[] data;

    public static DPObject[] toDPObjectArray(DupListRes[] ress) {
        // Null or empty input returns null. Null elements map to null at the same index, so an
        // array of three with the middle one null yields three slots with the middle one null.
        if (ress == null || ress.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[ress.length];
        for (int i = 0; i < ress.length; i++) {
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
            int tag = unarchiver.l();
            // Positive tags are dispatched; the first tag at or below zero ends decoding. Unlisted
            // tags take the default branch and the loop carries on.
            if (tag > 0) {
                switch (tag) {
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
                        this.data = unarchiver.c(DupPoiInfo.DECODER);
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

    public DupListRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new DupPoiInfo[0];
    }

    public DupListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new DupPoiInfo[0];
    }

    public DupListRes(boolean isPresent, int i) {
        int depth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new DupPoiInfo[0];
    }

    @Override
    public DPObject toDPObject() {
        // When data is empty, DupPoiInfo.toDPObjectArray returns null, so the "data" key holds
        // null rather than an empty array.
        return new DPObject("DupListRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", DupPoiInfo.toDPObjectArray(this.data)).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here need not match the switch in createFromParcel, since each value
        // carries its own tag. What must hold is that every value is preceded by its tag and -1
        // comes last.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeTypedArray(this.data, i);
        parcel.writeInt(-1);
    }
}
