/*
 * Holds a response that carries an array of MyBankAcct records in data, besides the inherited
 * isPresent, timestamp, msg and code fields, and converts it to and from an Android Parcel, an
 * Unarchiver stream and a DPObject. The outer record uses the same key-then-value layout ending in
 * -1 as the other models. Each step hands the nested array to MyBankAcct: CREATOR for parcels,
 * DECODER for decoding and toDPObjectArray for the DPObject form.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class MyAccountResp extends PaipaiRes {
    public static final DecodingFactory<MyAccountResp> DECODER = new DecodingFactory<MyAccountResp>() {
        public MyAccountResp[] createArray(int size) {
            return (new MyAccountResp[size]);
        }

        public MyAccountResp createInstance(int type) {
            // Type 46424 yields an instance with isPresent true and an empty data array; other
            // types yield isPresent false.
            if (type == 46424) {
                return new MyAccountResp();
            }
            return new MyAccountResp(false);
        }
    };
    public static final Parcelable.Creator<MyAccountResp> CREATOR = new Parcelable.Creator<MyAccountResp>() {
        public MyAccountResp[] newArray(int size) {
            return (new MyAccountResp[size]);
        }

        public MyAccountResp createFromParcel(Parcel source) {
            MyAccountResp object = new MyAccountResp();
            // Reads pairs until -1. Key 61316 carries the nested array, the others the inherited
            // scalar fields.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 10847:
                        object.timestamp = source.readLong();
                        break;
                    case 42880:
                        object.msg = source.readString();
                        break;
                    case 44483:
                        object.code = source.readInt();
                        break;
                    case 61316:
                        // The array is rebuilt through MyBankAcct.CREATOR, matching
                        // writeTypedArray in writeToParcel, so each element passes through
                        // MyBankAcct's own key-tagged layout.
                        object.data = source.createTypedArray(MyBankAcct.CREATOR);
                        break;
                }
            }
        }
    };
    @SerializedName("data")
    public MyBankAcct[] data;

    public MyAccountResp() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data starts as a zero-length array, not null, in all three constructors.
        this.data = new MyBankAcct[0];
    }

    public MyAccountResp(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new MyBankAcct[0];
    }

    public MyAccountResp(boolean isPresent, int value) {
        int next = value + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new MyBankAcct[0];
    }

    /**
     * data goes through MyBankAcct.toDPObjectArray, which returns null for a zero-length array.
     * The default empty data therefore appears here as null, not as an empty list.
     */
    public DPObject toDPObject() {
        return new DPObject("MyAccountResp")
                .c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", MyBankAcct.toDPObjectArray(data))
                .a();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(timestamp);
        dest.writeInt(42880);
        dest.writeString(msg);
        dest.writeInt(44483);
        dest.writeInt(code);
        dest.writeInt(61316);
        // flags is passed on to the nested array write, and the -1 that follows closes only this
        // outer record.
        dest.writeTypedArray(data, flags);
        dest.writeInt(-1);
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            // A key of zero or less ends the record; unmatched keys go to decoder.k().
            if (key <= 0) {
                break;
            }

            switch (key) {
                case 2633: {
                    isPresent = decoder.d();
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
                    // Uses the same key as the parcel layout for data, with MyBankAcct.DECODER
                    // supplying the element type.
                    this.data = decoder.c(MyBankAcct.DECODER);
                    break;
                }
                default: {
                    decoder.k();
                    break;
                }
            }
        }
    }

    public static DPObject[] toDPObjectArray(MyAccountResp[] array) {
        // Null or empty input returns null; otherwise each non-null response maps to its DPObject
        // in the same slot.
        DPObject[] result = null;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }
}
