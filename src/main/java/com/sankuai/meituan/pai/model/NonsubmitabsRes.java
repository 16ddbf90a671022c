/*
 * Holds a response whose payload is an array of NonSubTab entries in the field data, with the
 * inherited isPresent, timestamp, msg and code. It converts between an archive stream (decode), a
 * DPObject (toDPObject) and an Android Parcel (writeToParcel and CREATOR). The Parcel and archive
 * forms share integer keys per field, with 61316 marking data. It has no count field.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class NonsubmitabsRes extends PaipaiRes {

    /**
     * 未完成列表
     */
    @SerializedName("data")
    public NonSubTab[] data;

    public static final DecodingFactory<NonsubmitabsRes> DECODER = new DecodingFactory<NonsubmitabsRes>() {

        public NonsubmitabsRes[] createArray(
                int size) {
            return (new NonsubmitabsRes[size]);
        }


        public NonsubmitabsRes createInstance(int token) {
            // Token 12711 gives a present default. Any other token gives the same defaults with
            // isPresent false.
            if (token == 12711) {
                return new NonsubmitabsRes();
            }
            return new NonsubmitabsRes(false);
        }
    };
    public static final Parcelable.Creator<NonsubmitabsRes> CREATOR = new Parcelable.Creator<NonsubmitabsRes>() {

        public NonsubmitabsRes createFromParcel(Parcel in) {
            // Begins from the no-arg defaults, so absent keys keep them. Keys may come in any
            // order until the -1 terminator.
            NonsubmitabsRes obj = new NonsubmitabsRes();
            int flag;
            while ((flag = in.readInt()) != -1) {
                switch (flag) {
                    case 2633: {
                        obj.isPresent = (in.readInt() == 1);
                        break;
                    }
                    case 10847: {
                        obj.timestamp = in.readLong();
                        break;
                    }
                    case 42880: {
                        obj.msg = in.readString();
                        break;
                    }
                    case 44483: {
                        obj.code = in.readInt();
                        break;
                    }
                    case 61316: {
                        // The entries are rebuilt by NonSubTab.CREATOR, pairing with
                        // writeTypedArray in writeToParcel.
                        NonSubTab[] res = in.createTypedArray(NonSubTab.CREATOR);
                        obj.data = res;
                        break;
                    }
                }
            }
            return obj;
        }


        public NonsubmitabsRes[] newArray(int size) {
            return (new NonsubmitabsRes[size]);
        }
    };

    /**
     * data starts as an empty array rather than null.
     */
    public NonsubmitabsRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new NonSubTab[0];
    }


    public NonsubmitabsRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new NonSubTab[0];
    }


    public NonsubmitabsRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new NonSubTab[0];
    }

    /**
     * Gives null for a null or empty input. Otherwise it gives one entry per element, with null
     * elements left null.
     */
    public static DPObject[] toDPObjectArray(NonsubmitabsRes[] array) {
        DPObject[] out = null;
        if ((array != null) && (array.length > 0)) {
            out = (new DPObject[array.length]);
            for (int i = 0, len = array.length; i < len; i++) {
                NonsubmitabsRes model = array[i];
                if (model != null) {
                    out[i] = model.toDPObject();
                } else {
                    out[i] = null;
                }
            }
        }
        return out;
    }


    public void decode(Unarchiver decoder)
            throws ArchiveException {
        // Reads keys until a non-positive one. Key 61316 replaces data through NonSubTab.DECODER,
        // and other unknown positive keys go to decoder.k().
        int key = 0;
        do {
            key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633: {
                        this.isPresent = decoder.d();
                        break;
                    }
                    case 10847: {
                        this.timestamp = decoder.f();
                        break;
                    }
                    case 42880: {
                        this.msg = decoder.i();
                        break;
                    }
                    case 44483: {
                        this.code = decoder.e();
                        break;
                    }
                    case 61316: {
                        this.data = decoder.c(NonSubTab.DECODER);
                        break;
                    }
                    default: {
                        decoder.k();
                        break;
                    }
                }
            }
        } while (key > 0);
    }


    /**
     * Each value is keyed by its field name, and data is converted entry by entry through
     * NonSubTab.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("NonsubmitabsRes")
                .c().b("isPresent", isPresent).d("timestamp", timestamp)
                .b("msg", msg).b("code", code).b("data", NonSubTab.toDPObjectArray(data)).a();
    }


    /**
     * The key and value types must match what CREATOR reads, and -1 follows data directly to end
     * the reader's loop.
     */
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
        out.writeTypedArray(this.data, flags);
        out.writeInt(-1);
    }
}
