/*
 * Holds a response that adds an int count to the inherited isPresent, timestamp, msg and code
 * fields, and converts it to and from an Android Parcel, an Unarchiver stream and a DPObject. The
 * parcel form is a run of int keys, each followed by its value, and ends with -1. createFromParcel
 * rebuilds a default instance from that run, and decode fills fields from the same key numbers.
 * toDPObjectArray repeats toDPObject over an array.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class MsgUnreadCount extends PaipaiRes {
    public static final DecodingFactory<MsgUnreadCount> DECODER = new DecodingFactory<MsgUnreadCount>() {
        public MsgUnreadCount[] createArray(int size) {
            return (new MsgUnreadCount[size]);
        }

        public MsgUnreadCount createInstance(int type) {
            // Type 62689 returns a default instance with isPresent true; every other type returns
            // one marked not present.
            if (type == 62689) {
                return new MsgUnreadCount();
            }
            return new MsgUnreadCount(false);
        }
    };
    public static final Parcelable.Creator<MsgUnreadCount> CREATOR = new Parcelable.Creator<MsgUnreadCount>() {
        public MsgUnreadCount[] newArray(int size) {
            return (new MsgUnreadCount[size]);
        }

        public MsgUnreadCount createFromParcel(Parcel source) {
            MsgUnreadCount object = new MsgUnreadCount();
            // Consumes key/value pairs until -1. The reads must follow writeToParcel's types: a
            // long for 10847, an int for 21672 and 44483, and a string for 42880.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        // A written 1 is true; any other int, including 0, is false.
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 10847:
                        object.timestamp = source.readLong();
                        break;
                    case 21672:
                        object.count = source.readInt();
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
    @SerializedName("count")
    public int count;

    /**
     * count starts at 0 and msg as an empty string, so a stream missing those keys leaves these
     * values rather than null.
     */
    public MsgUnreadCount() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.count = 0;
    }

    public MsgUnreadCount(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.count = 0;
    }

    public MsgUnreadCount(boolean isPresent, int value) {
        int next = value + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.count = 0;
    }

    public DPObject toDPObject() {
        return new DPObject("MsgUnreadCount")
                .c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("count", count)
                .a();
    }

    /**
     * Writes five key/value pairs and then -1. A field added here without a matching case in
     * createFromParcel would break that reader's key/value pairing.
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
        dest.writeInt(21672);
        dest.writeInt(count);
        dest.writeInt(-1);
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            // A non-positive key ends the record. Any key without a case is handed to decoder.k(),
            // and the matching fields are left unchanged.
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
                case 21672: {
                    this.count = decoder.e();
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
                default: {
                    decoder.k();
                    break;
                }
            }
        }
    }

    public static DPObject[] toDPObjectArray(MsgUnreadCount[] array) {
        // An empty or null input array yields null. A non-empty one yields an array of the same
        // length with null entries preserved.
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
