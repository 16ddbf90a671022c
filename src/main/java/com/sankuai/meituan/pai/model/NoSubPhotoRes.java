/*
 * Holds a response whose payload is an array of strings, next to the isPresent, timestamp, msg and
 * code fields it sets on its PaipaiRes base. Instances come from DECODER and are filled by decode
 * from an Unarchiver, are converted out through toDPObject, or travel as a Parcel through
 * writeToParcel and CREATOR, which share a layout of integer keys each followed by one value and
 * closed by -1.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class NoSubPhotoRes extends PaipaiRes {
    public static final DecodingFactory<NoSubPhotoRes>
            DECODER = new DecodingFactory<NoSubPhotoRes>() {
        @Override
        public NoSubPhotoRes[] createArray(int size) {
            return (new NoSubPhotoRes[size]);
        }

        @Override
        public NoSubPhotoRes createInstance(int token) {
            // Token 20751 gives a present instance; any other token gives isPresent false with the
            // same empty defaults.
            if (token == 20751) {
                return (new NoSubPhotoRes());
            } else {
                return (new NoSubPhotoRes(false));
            }
        }
    };

    public static final Parcelable.Creator<NoSubPhotoRes>
            CREATOR = new Parcelable.Creator<NoSubPhotoRes>() {
        @Override
        public NoSubPhotoRes createFromParcel(Parcel in) {
            // Defaults cover any field absent from the parcel, so data stays a zero-length array
            // unless the parcel carried a value for its key.
            NoSubPhotoRes obj = new NoSubPhotoRes();
            // Each pass reads one key and then the value for it, stopping exactly at the -1
            // terminator that writeToParcel appends.
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = (in.readInt() == 1);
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
                        // createStringArray pairs with writeStringArray in writeToParcel; both use
                        // the length-prefixed Parcel layout, and a null array written there comes
                        // back as null.
                        obj.data = in.createStringArray();
                        break;
                }
            }
            return (obj);
        }

        @Override
        public NoSubPhotoRes[] newArray(int size) {
            return (new NoSubPhotoRes[size]);
        }
    };

    @SerializedName("data")
    public String[] data;

    /**
     * data starts as a zero-length array, so callers can iterate it without a null check when no
     * payload was decoded.
     */
    public NoSubPhotoRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new String[0];
    }

    public NoSubPhotoRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new String[0];
    }

    /**
     * Produces the same values as NoSubPhotoRes(isPresent) whatever conditionBits is.
     */
    public NoSubPhotoRes(boolean isPresent, int conditionBits) {
        ++conditionBits;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new String[0];
    }

    /**
     * Maps each element through toDPObject; the output has the input's length with null kept where
     * the input has null, and the result is null for null or zero-length input.
     */
    public static DPObject[] toDPObjectArray(NoSubPhotoRes[] array) {
        if (array == null || array.length <= 0) {
            return (null);
        }
        DPObject[] out = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                out[i] = array[i].toDPObject();
            }
        }
        return (out);
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Loops while in.l() gives a positive key; keys not listed here fall through to in.k() and
        // leave every field unchanged.
        for (int i = in.l(); i > 0; i = in.l()) {
            switch (i) {
                case 2633:
                    this.isPresent = in.d();
                    break;
                case 10847:
                    this.timestamp = in.f();
                    break;
                case 42880:
                    this.msg = in.i();
                    break;
                case 44483:
                    this.code = in.e();
                    break;
                case 61316:
                    // The string array from in.q() replaces the empty default.
                    this.data = in.q();
                    break;
                default:
                    in.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data is handed over directly with no presence check, so a null array goes in as null.
        return new DPObject("NoSubPhotoRes").c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .a("data", this.data)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes key and value pairs in this order, then -1; order is free as long as each key's
        // value type matches what CREATOR reads for that key.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        out.writeStringArray(this.data);
        out.writeInt(-1);
    }
}
