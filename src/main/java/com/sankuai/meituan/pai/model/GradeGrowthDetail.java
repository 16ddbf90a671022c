/*
 * Holds one entry of a growth record: an opType number, a bizType string, an int experience amount
 * and an addtime string, plus the inherited isPresent flag. The entry is filled by Gson through
 * the @SerializedName keys, by decode from a keyed archive stream, or by CREATOR from a Parcel
 * that writeToParcel produced. toDPObject and toDPObjectArray turn one entry or an array of
 * entries into DPObjects. Each field keeps one integer key across decode, writeToParcel and
 * createFromParcel, and a parcel record ends with -1.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class GradeGrowthDetail extends BasicModel {

    @SerializedName("opType")
    public int opType;

    @SerializedName("bizType")
    public String bizType;

    @SerializedName("experience")
    public int experience;

    @SerializedName("addtime")
    public String addtime;

    /**
     * Type 64995 gives a present entry. Any other type gives an entry with isPresent false and the
     * same defaults, including opType 1.
     */
    public static final DecodingFactory<GradeGrowthDetail> DECODER = new DecodingFactory<GradeGrowthDetail>() {
        public GradeGrowthDetail[] createArray(int size) {
            return new GradeGrowthDetail[size];
        }

        public GradeGrowthDetail createInstance(int type) {
            if (type == 64995) {
                return new GradeGrowthDetail();
            }
            return new GradeGrowthDetail(false);
        }
    };
    public static final Parcelable.Creator<GradeGrowthDetail> CREATOR = new Parcelable.Creator<GradeGrowthDetail>() {
        public GradeGrowthDetail createFromParcel(Parcel p) {
            // Keys that are missing from the parcel leave their fields at the defaults, so opType
            // stays 1 unless key 64263 is present.
            GradeGrowthDetail obj = new GradeGrowthDetail();
            while (true) {
                int i = p.readInt();
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = p.readInt() == 1;
                } else if (i == 10614) {
                    obj.addtime = p.readString();
                } else if (i == 17603) {
                    obj.bizType = p.readString();
                } else if (i == 41868) {
                    // experience is an int here, read with readInt under key 41868, while
                    // GradeDetails uses the same key for a double. The type for that key is
                    // decided per class.
                    obj.experience = p.readInt();
                } else if (i == 64263) {
                    obj.opType = p.readInt();
                }
            }
        }

        public GradeGrowthDetail[] newArray(int size) {
            return new GradeGrowthDetail[size];
        }
    };

    /**
     * opType defaults to 1, not 0, and the strings start as "", so an unfilled entry never has
     * null strings.
     */
    public GradeGrowthDetail() {
        this.isPresent = true;
        this.addtime = "";
        this.experience = 0;
        this.opType = 1;
        this.bizType = "";
    }

    public GradeGrowthDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.addtime = "";
        this.experience = 0;
        this.opType = 1;
        this.bizType = "";
    }

    public GradeGrowthDetail(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.addtime = "";
        this.experience = 0;
        this.opType = 1;
        this.bizType = "";
    }

    /**
     * Null or empty input returns null, and null entries are kept as null in the same slots, so
     * the output length always equals the input length.
     */
    public static DPObject[] toDPObjectArray(GradeGrowthDetail[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objs = new DPObject[array.length];
        for (int i = 0; i < objs.length; i++) {
            if (array[i] != null) {
                objs[i] = array[i].toDPObject();
            } else {
                objs[i] = null;
            }
        }
        return objs;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Only positive values are treated as field keys, and zero or below returns. Both
            // string fields are read with decoder.i() and both int fields with decoder.e().
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 10614:
                        this.addtime = decoder.i();
                        break;
                    case 17603:
                        this.bizType = decoder.i();
                        break;
                    case 41868:
                        this.experience = decoder.e();
                        break;
                    case 64263:
                        this.opType = decoder.e();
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

    public DPObject toDPObject() {
        // Every field, including the int ones, is added through b(...) with its field name as the
        // label.
        return new DPObject("GradeGrowthDetail").c().b("isPresent", this.isPresent).b("addtime", this.addtime).b("experience", this.experience).b("opType", this.opType).b("bizType", this.bizType).a();
    }

    /**
     * Each key precedes its value, and both int fields use writeInt to match the readInt calls in
     * createFromParcel. The closing -1 tells the reader where the entry ends.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10614);
        out.writeString(this.addtime);
        out.writeInt(41868);
        out.writeInt(this.experience);
        out.writeInt(64263);
        out.writeInt(this.opType);
        out.writeInt(17603);
        out.writeString(this.bizType);
        out.writeInt(-1);
    }
}
