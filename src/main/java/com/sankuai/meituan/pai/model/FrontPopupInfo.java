/*
 * Holds two counters, msgCount and bookedCount, along with the timestamp, msg, code and isPresent
 * fields it inherits. It converts between an Unarchiver stream, an Android Parcel and a DPObject.
 * In the parcel every value follows an int tag and -1 marks the end. FrontCountRes embeds this
 * type as its data payload.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class FrontPopupInfo extends PaipaiRes {
    public static final DecodingFactory<FrontPopupInfo> DECODER = new DecodingFactory<FrontPopupInfo>() {
        @Override
        public FrontPopupInfo[] createArray(int i) {
            return new FrontPopupInfo[i];
        }

        @Override
        public FrontPopupInfo createInstance(int i) {
            // Only the key 45618 yields an instance marked present. Other keys give one with
            // isPresent false.
            return i == 45618 ? new FrontPopupInfo() : new FrontPopupInfo(false);
        }
    };
    public static final Parcelable.Creator<FrontPopupInfo> CREATOR = new Parcelable.Creator<FrontPopupInfo>() {
        @Override
        public FrontPopupInfo createFromParcel(Parcel parcel) {
            FrontPopupInfo frontPopupInfo = new FrontPopupInfo();
            while (true) {
                int readInt = parcel.readInt();
                // Reading stops at the -1 written last by writeToParcel. Each known tag selects
                // the field that the next value belongs to.
                if (readInt == -1) {
                    return frontPopupInfo;
                }
                switch (readInt) {
                    case 2633:
                        // Booleans are stored as 1 or 0, and any value other than 1 reads back as
                        // false.
                        frontPopupInfo.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        frontPopupInfo.timestamp = parcel.readLong();
                        break;
                    case 37163:
                        // Both counters are plain ints, written and read with writeInt and
                        // readInt.
                        frontPopupInfo.bookedCount = parcel.readInt();
                        break;
                    case 42880:
                        frontPopupInfo.msg = parcel.readString();
                        break;
                    case 44483:
                        frontPopupInfo.code = parcel.readInt();
                        break;
                    case 62458:
                        frontPopupInfo.msgCount = parcel.readInt();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public FrontPopupInfo[] newArray(int i) {
            return new FrontPopupInfo[i];
        }
    };
    @SerializedName("msgCount")
    public int msgCount;
    @SerializedName("bookedCount")
    public int bookedCount;

    /**
     * A new instance counts as present, with zero counters, zero code and timestamp, and an empty
     * msg.
     */
    public FrontPopupInfo() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.msgCount = 0;
        this.bookedCount = 0;
    }

    /**
     * Uses the same zero defaults, but the caller sets isPresent. DECODER uses this for keys other
     * than 45618.
     */
    public FrontPopupInfo(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.msgCount = 0;
        this.bookedCount = 0;
    }

    /**
     * There is no nested model, so the depth argument has no effect. FrontCountRes passes it a
     * depth when it builds its default payload.
     */
    public FrontPopupInfo(boolean isPresent, int i) {
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.msgCount = 0;
        this.bookedCount = 0;
    }

    /**
     * A null or empty input returns null. Otherwise the output has the same length, and a null
     * input slot gives a null output slot.
     */
    public static DPObject[] toDPObjectArray(FrontPopupInfo[] infos) {
        int i = 0;
        DPObject[] objects;
        if (infos == null || infos.length <= 0) {
            objects = null;
        } else {
            objects = new DPObject[infos.length];
            int length = infos.length;
            while (i < length) {
                if (infos[i] != null) {
                    objects[i] = infos[i].toDPObject();
                } else {
                    objects[i] = null;
                }
                i++;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Decoding runs until the member key is zero or negative. Unrecognised keys are passed
            // to k() instead of being stored.
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 10847:
                        this.timestamp = unarchiver.f();
                        break;
                    case 37163:
                        this.bookedCount = unarchiver.e();
                        break;
                    case 42880:
                        this.msg = unarchiver.i();
                        break;
                    case 44483:
                        this.code = unarchiver.e();
                        break;
                    case 62458:
                        this.msgCount = unarchiver.e();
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

    @Override
    public DPObject toDPObject() {
        // Passes the inherited fields and then both counters, each under its own name, to the
        // DPObject builder chain.
        return new DPObject("FrontPopupInfo")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("msgCount", this.msgCount)
                .b("bookedCount", this.bookedCount)
                .a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The tags written here are the same set the reader's switch handles, so every field makes
        // the round trip. The trailing -1 is required to end createFromParcel's loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(62458);
        parcel.writeInt(this.msgCount);
        parcel.writeInt(37163);
        parcel.writeInt(this.bookedCount);
        parcel.writeInt(-1);
    }
}
