/*
 * A response holding one int status alongside the fields inherited from PaipaiRes (isPresent,
 * timestamp, msg, code). It offers the same three conversions as the other models: decode reads
 * archive keys, toDPObject builds a DPObject, and writeToParcel pairs with CREATOR. The keys are
 * 2633 for isPresent, 10847 for timestamp, 42880 for msg, 44483 for code and 1343 for status,
 * identical in archive and parcel form. The parcel reader dispatches on keys, so fields may arrive
 * in any order, but each key must be followed by a value of the type its case reads.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PoiCategoryStatusRes extends PaipaiRes {

    public static final DecodingFactory<PoiCategoryStatusRes> DECODER = new DecodingFactory<PoiCategoryStatusRes>() {
        @Override
        public PoiCategoryStatusRes[] createArray(int size) {
            return new PoiCategoryStatusRes[size];
        }

        @Override
        public PoiCategoryStatusRes createInstance(int type) {
            // Type code 14255 yields a present response; any other code yields one with isPresent
            // false and zeroed fields.
            return type == 14255 ? new PoiCategoryStatusRes() : new PoiCategoryStatusRes(false);
        }
    };

    public static final Parcelable.Creator<PoiCategoryStatusRes> CREATOR = new Parcelable.Creator<PoiCategoryStatusRes>() {
        @Override
        public PoiCategoryStatusRes createFromParcel(Parcel source) {
            // Defaults stay in place for any key absent from the parcel: isPresent true, timestamp
            // 0, msg empty, code 0 and status 0.
            PoiCategoryStatusRes object = new PoiCategoryStatusRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 1343:
                        object.status = source.readInt();
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 10847:
                        // timestamp is read as a long to match writeLong in writeToParcel. Reading
                        // it with a different width would misalign every key that follows.
                        object.timestamp = source.readLong();
                        break;
                    case 42880:
                        object.msg = source.readString();
                        break;
                    case 44483:
                        object.code = source.readInt();
                        break;
                }
            }
        }

        @Override
        public PoiCategoryStatusRes[] newArray(int size) {
            return new PoiCategoryStatusRes[size];
        }
    };

    @SerializedName("status")
    public int status;

    /**
     * Sets the inherited fields as well as status, so msg is an empty string, never null, on a
     * fresh instance.
     */
    public PoiCategoryStatusRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.status = 0;
    }

    public PoiCategoryStatusRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.status = 0;
    }

    public PoiCategoryStatusRes(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.status = 0;
    }

    /**
     * Null or empty input gives null; a null element maps to a null slot at the same index.
     */
    public static DPObject[] toDPObjectArray(PoiCategoryStatusRes[] array) {
        DPObject[] dpObjectArr;
        if (array == null || array.length <= 0) {
            dpObjectArr = null;
        } else {
            dpObjectArr = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dpObjectArr[i] = array[i].toDPObject();
                } else {
                    dpObjectArr[i] = null;
                }
            }
        }
        return dpObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            // A key of zero or below ends decoding, and unmatched positive keys go to the default
            // branch.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 1343:
                    status = unarchiver.e();
                    break;
                case 2633:
                    isPresent = unarchiver.d();
                    break;
                case 10847:
                    timestamp = unarchiver.f();
                    break;
                case 42880:
                    msg = unarchiver.i();
                    break;
                case 44483:
                    code = unarchiver.e();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // The string names passed here are the DPObject field names. They are separate from the
        // integer keys used by decode and the parcel.
        return new DPObject("PoiCategoryStatusRes").c().b("isPresent", isPresent).d("timestamp", timestamp).b("msg", msg
         ).b("code", code).b("status", status).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes isPresent first and status last. The order between fields is free because CREATOR
        // dispatches on keys, but -1 must stay the final int.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(timestamp);
        dest.writeInt(42880);
        dest.writeString(msg);
        dest.writeInt(44483);
        dest.writeInt(code);
        dest.writeInt(1343);
        dest.writeInt(status);
        dest.writeInt(-1);
    }
}
