/*
 * Carries a response whose only own field is the boolean result, next to the inherited isPresent,
 * timestamp, msg and code. It converts the response between Gson JSON, an Unarchiver stream, an
 * Android Parcel and a DPObject. Both binary paths use one integer tag per field, such as 80 for
 * result and 10847 for timestamp. writeToParcel emits tag-value pairs closed by -1,
 * createFromParcel reads them back by tag, and decode loops on tags from the unarchiver. Every
 * constructor starts result at false, msg empty, and code and timestamp at 0.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class GrowthTaskAwardRes extends PaipaiRes {

    public static final DecodingFactory<GrowthTaskAwardRes> DECODER = new DecodingFactory<GrowthTaskAwardRes>() {
        public GrowthTaskAwardRes[] createArray (int size) {
            return (new GrowthTaskAwardRes[size]);
        }

        // Only type 7142 gives an instance with isPresent true; any other type, for example 0,
        // gives isPresent false.
        public GrowthTaskAwardRes createInstance (int type) {
            return (type == 7142) ? new GrowthTaskAwardRes() :  new GrowthTaskAwardRes(false);
        }
    };

    @SerializedName("result")
    public boolean result;

    public static final Parcelable.Creator<GrowthTaskAwardRes> CREATOR = new Parcelable.Creator<GrowthTaskAwardRes>() {
        // Loops on tags until the -1 terminator. Booleans travel as ints, so result becomes true
        // only when the stored value is exactly 1.
        public GrowthTaskAwardRes createFromParcel (Parcel in) {
            GrowthTaskAwardRes obj = new GrowthTaskAwardRes();
            while (true) {
                int i = in.readInt();
                if (i == -1)
                    return obj;
                switch (i) {
                case 80:
                    obj.result = in.readInt() == 1;
                    break;
                case 2633:
                    obj.isPresent = in.readInt() == 1;
                    break;
                case 10847:
                    // timestamp is read as a long to match the writeLong in writeToParcel. Reading
                    // it as an int would misalign every tag that follows.
                    obj.timestamp = in.readLong();
                    break;
                case 42880:
                    obj.msg = in.readString();
                    break;
                case 44483:
                    obj.code = in.readInt();
                    break;
                }
            }
        }

        public GrowthTaskAwardRes[] newArray (int size) {
            return (new GrowthTaskAwardRes[size]);
        }
    };

    /**
     * A null or empty input returns null, not an empty array. Null elements are kept as null at
     * their index.
     */
    public static DPObject[] toDPObjectArray (GrowthTaskAwardRes[] array) {
        DPObject[] dpObjectArray = null;
        if (array != null && array.length > 0) {
            dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            };
        };
        return dpObjectArray;
    }

    /**
     * Runs while arc.l() returns a positive tag. Unlisted tags go to arc.k() so the loop carries
     * on, and fields that never appear keep their values.
     */
    public void decode (Unarchiver arc) throws ArchiveException {
        int i;
        while ((i = arc.l()) > 0) {
            switch (i) {
            case 80:
                result = arc.d();
                break;
            case 2633:
                isPresent = arc.d();
                break;
            case 10847:
                timestamp = arc.f();
                break;
            case 42880:
                msg = arc.i();
                break;
            case 44483:
                code = arc.e();
                break;
            default:
                arc.k();
                break;
            }
        };
    }

    public GrowthTaskAwardRes() {
        isPresent = true;
        timestamp = 0L;
        msg = "";
        code = 0;
        result = false;
    }

    public GrowthTaskAwardRes(boolean isPresent) {
        this.isPresent = isPresent;
        timestamp = 0L;
        msg = "";
        code = 0;
        result = false;
    }

    public GrowthTaskAwardRes(boolean isPresent, int sizeCount) {
        this.isPresent = isPresent;
        timestamp = 0L;
        msg = "";
        code = 0;
        result = false;
    }

    /**
     * Records the inherited fields and result under their JSON key names. timestamp, the only
     * long, goes through d rather than b.
     */
    public DPObject toDPObject() {
        return new DPObject("GrowthTaskAwardRes").c().b("isPresent", isPresent).d("timestamp", timestamp).b("msg", msg).b("code", code).b("result", result).a();
    }

    /**
     * The write order differs from the case order in createFromParcel, which works because reading
     * dispatches on tags. For example, result true is written as 80 then 1 and read back as true.
     */
    public void writeToParcel (Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(timestamp);
        out.writeInt(42880);
        out.writeString(msg);
        out.writeInt(44483);
        out.writeInt(code);
        out.writeInt(80);
        out.writeInt(result ? 1 : 0);
        out.writeInt(-1);
    }
}
