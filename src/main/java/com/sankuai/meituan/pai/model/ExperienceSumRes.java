/*
 * Response model whose data field is a single int, carried alongside the inherited isPresent,
 * timestamp, msg and code. It reads from an Unarchiver stream through DECODER and decode, or from
 * a Parcel through CREATOR, and writes through writeToParcel or toDPObject. Its data uses tag
 * 61316, the same number DupListRes uses for its DupPoiInfo array. A tag therefore only has
 * meaning within the class whose reader handles it.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ExperienceSumRes extends PaipaiRes {
    public static final DecodingFactory<ExperienceSumRes> DECODER = new DecodingFactory<ExperienceSumRes>() {
        @Override
        public ExperienceSumRes[] createArray(int i) {
            return new ExperienceSumRes[i];
        }

        @Override
        public ExperienceSumRes createInstance(int i) {
            // Only 9761 gives the defaults with isPresent true; any other value gives isPresent
            // false with data 0.
            return i == 9761 ? new ExperienceSumRes() : new ExperienceSumRes(false);
        }
    };
    public static final Parcelable.Creator<ExperienceSumRes> CREATOR = new Parcelable.Creator<ExperienceSumRes>() {
        @Override
        public ExperienceSumRes[] newArray(int i) {
            return new ExperienceSumRes[i];
        }

        @Override
        public ExperienceSumRes createFromParcel(Parcel parcel) {
            // Starting from the defaults means data reads as 0 when tag 61316 is absent, which
            // cannot be told apart from a sent value of 0.
            ExperienceSumRes experienceSumRes = new ExperienceSumRes();
            while (true) {
                int tag = parcel.readInt();
                // The loop's only exit is -1, which writeToParcel appends after the last field.
                if (tag == -1) {
                    return experienceSumRes;
                }
                switch (tag) {
                    case 2633:
                        experienceSumRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        experienceSumRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        experienceSumRes.msg = parcel.readString();
                        break;
                    case 44483:
                        experienceSumRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // Read as a plain int, matching the writeInt in writeToParcel; a parcel
                        // written by DupListRes would put an array under this same tag.
                        experienceSumRes.data = parcel.readInt();
                        break;
                }
            }
        }
    };
    /**
     * Stored under "data" in every path: the SerializedName key, the DPObject key and tag 61316 in
     * both tagged formats.
     */
    @SerializedName("data")
    public int data;

    public static DPObject[] toDPObjectArray(ExperienceSumRes[] ress) {
        // Null and empty input return null. Null entries stay null at their index, so {x, null}
        // becomes {x.toDPObject(), null}.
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
            // Decoding stops at the first tag at or below zero. Tags the switch does not know go
            // to the default branch and the loop carries on.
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
                        this.data = unarchiver.e();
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

    /**
     * Defaults: present, timestamp 0, msg "", code 0 and data 0.
     */
    public ExperienceSumRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = 0;
    }

    public ExperienceSumRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = 0;
    }

    public ExperienceSumRes(boolean isPresent, int i) {
        int depth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = 0;
    }

    @Override
    public DPObject toDPObject() {
        // Writes the inherited four values plus data under their field names.
        return new DPObject("ExperienceSumRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Tag and value pairs in any order, as long as each value follows its tag and -1 closes
        // the run for createFromParcel.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeInt(this.data);
        parcel.writeInt(-1);
    }
}
