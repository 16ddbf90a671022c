/*
 * Holds a response whose own field is the boolean result, alongside the inherited isPresent,
 * timestamp, msg and code, and converts it between an Android Parcel, an Unarchiver stream and a
 * DPObject. writeToParcel and createFromParcel share one layout: an int key before every value and
 * a closing -1. decode maps the same key numbers from an Unarchiver. toDPObject builds a named
 * DPObject from one instance, and toDPObjectArray applies it across an array.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class MsgReadRes extends PaipaiRes {
    public static final DecodingFactory<MsgReadRes> DECODER = new DecodingFactory<MsgReadRes>() {
        public MsgReadRes[] createArray(int size) {
            return (new MsgReadRes[size]);
        }

        public MsgReadRes createInstance(int type) {
            // Only type 33925 yields an instance with isPresent true; any other type, say 0,
            // yields isPresent false with the same zero and empty defaults.
            if (type == 33925) {
                return new MsgReadRes();
            }
            return new MsgReadRes(false);
        }
    };
    public static final Parcelable.Creator<MsgReadRes> CREATOR = new Parcelable.Creator<MsgReadRes>() {
        public MsgReadRes[] newArray(int size) {
            return (new MsgReadRes[size]);
        }

        public MsgReadRes createFromParcel(Parcel source) {
            MsgReadRes object = new MsgReadRes();
            // Reads pairs until the -1 that writeToParcel appends. Dispatch is by key, so the
            // order of cases need not match the write order. Each case must read the type written
            // after its key, such as a long after 10847 and a string after 42880.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 80:
                        // Booleans travel as ints, and only 1 maps to true; 0 or any other value
                        // reads as false.
                        object.result = source.readInt() == 1;
                        break;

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
                }
            }
        }
    };
    @SerializedName("result")
    public boolean result;

    public MsgReadRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.result = false;
    }

    public MsgReadRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.result = false;
    }

    public MsgReadRes(boolean isPresent, int value) {
        int next = value + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.result = false;
    }

    public DPObject toDPObject() {
        return new DPObject("MsgReadRes")
                .c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("result", result)
                .a();
    }

    /**
     * Each field goes out as its key, then its value. The trailing -1 is what ends the read loop
     * in createFromParcel, so a new field needs a key here and a matching case there.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(timestamp);
        dest.writeInt(42880);
        dest.writeString(msg);
        dest.writeInt(44483);
        dest.writeInt(code);
        dest.writeInt(80);
        dest.writeInt(result ? 1 : 0);
        dest.writeInt(-1);
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            // A key of zero or less ends the record. Keys without a case go to decoder.k(), so
            // fields the stream omits keep their constructor defaults.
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
                case 80:
                    this.result = decoder.d();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(MsgReadRes[] array) {
        // Null or zero-length input returns null, not an empty array. Otherwise lengths match and
        // null slots stay null, so [a, null] becomes [a.toDPObject(), null].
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
