/*
 * Wraps an IdentificationHint as data, together with the inherited timestamp, msg and code fields.
 * The wrapper reads from an Unarchiver stream, exports to a DPObject and round-trips through an
 * Android Parcel. On each path the nested hint is handled by IdentificationHint's own DECODER,
 * CREATOR or toDPObject. Field tags are shared by the stream and parcel readers, which dispatch on
 * them in a loop. Constructors seed data with a hint marked not present, except the depth-limited
 * form at depth 12 or more, which leaves data null.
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

public class IdentificationHintRes extends PaipaiRes {
    public static final DecodingFactory<IdentificationHintRes> DECODER = new DecodingFactory<IdentificationHintRes>() {
        @Override
        public IdentificationHintRes[] createArray(int size) {
            return new IdentificationHintRes[size];
        }

        @Override
        public IdentificationHintRes createInstance(int type) {
            // Only type 9827 yields isPresent true. Any other type yields false, and in both cases
            // data starts as a not-present hint.
            return type == 9827 ? new IdentificationHintRes() : new IdentificationHintRes(false);
        }
    };
    public static final Parcelable.Creator<IdentificationHintRes> CREATOR = new Parcelable.Creator<IdentificationHintRes>() {
        @Override
        public IdentificationHintRes[] newArray(int size) {
            return new IdentificationHintRes[size];
        }

        @Override
        public IdentificationHintRes createFromParcel(Parcel source) {
            IdentificationHintRes obj = new IdentificationHintRes();
            // Loops over tag/value pairs until -1, so the order written by writeToParcel is not
            // required.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        boolean present;
                        if (source.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 10847:
                        // Must stay readLong, matching writeLong. An int read here would misalign
                        // every later tag.
                        obj.timestamp = source.readLong();
                        break;
                    case 42880:
                        obj.msg = source.readString();
                        break;
                    case 44483:
                        obj.code = source.readInt();
                        break;
                    case 61316:
                        // readParcelable uses the loader built for IdentificationHint.class to
                        // reach its CREATOR. A null written by writeParcelable reads back as null.
                        obj.data = (IdentificationHint) source.readParcelable(new SingleClassLoader(IdentificationHint.class));
                        break;
                }
            }
        }
    };
    @SerializedName("data")
    public IdentificationHint data;

    /**
     * data is a not-present placeholder, so toDPObject emits null under "data" until a decoded or
     * unparcelled hint replaces it.
     */
    public IdentificationHintRes() {
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new IdentificationHint(false, 0);
        this.isPresent = true;
    }

    public IdentificationHintRes(boolean isPresent) {
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new IdentificationHint(false, 0);
        this.isPresent = isPresent;
    }

    /**
     * Worked example: i = 0 gives depth 1, and data is a hint built with depth 1; i = 11 gives
     * depth 12, and data is null.
     */
    public IdentificationHintRes(boolean isPresent, int i) {
        int depth = i + 1;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // Nested defaults stop at a fixed depth
        this.data = depth < 12 ? new IdentificationHint(false, depth) : null;
        this.isPresent = isPresent;
    }

    /**
     * Null or empty input gives null. Each non-null element becomes its DPObject at the same
     * index, and null elements stay null.
     */
    public static DPObject[] toDPObjectArray(IdentificationHintRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keys from l() until one is zero or less. Key 61316 passes
        // IdentificationHint.DECODER to a(), whose result replaces data. Other positive keys go to
        // k(), and absent keys leave fields as they were.
        while (true) {
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 10847:
                        this.timestamp = decoder.f();
                        break;
                    case 42880:
                        this.msg = decoder.i();
                        break;
                    case 44483:
                        this.code = decoder.e();
                        break;
                    case 61316:
                        this.data = decoder.a(IdentificationHint.DECODER);
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // timestamp uses d() where the rest use b(). The nested hint is converted only when
        // data.isPresent is true; otherwise "data" holds null.
        return new DPObject("IdentificationHintRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each tag, then its value, ending with -1. The nested hint, written by
        // writeParcelable, carries its own tags and -1 inside this record.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(this.timestamp);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(61316);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }
}
