/*
 * Wraps a ClaimTask payload in a response that carries the inherited isPresent, timestamp, msg and
 * code fields. It converts the response between an Unarchiver stream (decode), a DPObject
 * (toDPObject) and an Android Parcel (writeToParcel and CREATOR). It uses the same five field tags
 * as ClaimPoiRes and CommonUserActivitiesRes, with tag 61316 holding the payload. Reading the
 * payload is handed to ClaimTask, through readParcelable on the parcel path and ClaimTask.DECODER
 * on the archive path. The constructors set the defaults each reader starts from.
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

public class ClaimTaskRes extends PaipaiRes {

    /**
     * Only the argument 24392 yields a present default; any other value gives isPresent false.
     */
    public static final DecodingFactory<ClaimTaskRes> DECODER = new DecodingFactory<ClaimTaskRes>() {
        public ClaimTaskRes[] createArray(int i) {
            return new ClaimTaskRes[i];
        }

        public ClaimTaskRes createInstance(int i) {
            if (i == 24392) {
                return new ClaimTaskRes();
            }
            return new ClaimTaskRes(false);
        }
    };

    public static final Parcelable.Creator<ClaimTaskRes> CREATOR = new Parcelable.Creator<ClaimTaskRes>() {
        public ClaimTaskRes createFromParcel(Parcel parcel) {
            // Fields absent from the parcel keep the no-arg defaults, including a non-present
            // ClaimTask payload.
            ClaimTaskRes claimTaskRes = new ClaimTaskRes();
            // Reads a tag and then its value until the -1 that writeToParcel appends.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return claimTaskRes;
                }
                switch (readInt) {
                    case 2633:
                        boolean present;
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        claimTaskRes.isPresent = present;
                        break;
                    case 10847:
                        claimTaskRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        claimTaskRes.msg = parcel.readString();
                        break;
                    case 44483:
                        claimTaskRes.code = parcel.readInt();
                        break;
                    case 61316:
                        claimTaskRes.data = (ClaimTask) parcel.readParcelable(new SingleClassLoader(ClaimTask.class));
                        break;
                    default:
                        break;
                }
            }
        }

        public ClaimTaskRes[] newArray(int i) {
            return new ClaimTaskRes[i];
        }
    };

    @SerializedName("data")
    public ClaimTask data;

    /**
     * Returns null for null or empty input. Otherwise each slot maps to its element's DPObject and
     * a null element gives a null slot, so [null, r] becomes [null, r.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(ClaimTaskRes[] resArray) {
        DPObject[] objects = null;
        if (!(resArray == null || resArray.length <= 0)) {
            objects = new DPObject[resArray.length];
            int length = resArray.length;
            for (int i = 0; i < length; i++) {
                if (resArray[i] != null) {
                    objects[i] = resArray[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }
        return objects;
    }

    /**
     * The payload default is a ClaimTask built at depth 0 and marked not present, so toDPObject
     * writes null for it until real data arrives.
     */
    public ClaimTaskRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new ClaimTask(false, 0);
    }

    public ClaimTaskRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new ClaimTask(false, 0);
    }

    /**
     * Depth guard for nested defaults: i = 0 gives nextDepth 1 and a ClaimTask built at depth 1,
     * while i = 11 makes nextDepth 12 and leaves data null.
     */
    public ClaimTaskRes(boolean isPresent, int i) {
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // nested default objects stop below 12 levels
        ClaimTask claimTask = null;
        if (nextDepth < 12) {
            claimTask = new ClaimTask(false, nextDepth);
        }
        this.data = claimTask;
    }

    /**
     * Each positive key updates one field in place. A key of zero or below ends decoding, and
     * fields not listed in the stream keep their constructor values.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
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
                        this.data = unarchiver.a(ClaimTask.DECODER);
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
     * The payload becomes a nested DPObject only when data is non-null and present; a null data
     * from the depth-limited constructor gives a null entry.
     */
    public DPObject toDPObject() {
        return new DPObject("ClaimTaskRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp)
                .b("msg", this.msg).b("code", this.code)
                .b("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    /**
     * Writes tag/value pairs in the order 2633, 10847, 42880, 44483, 61316 and closes with -1; the
     * reader accepts the pairs in any order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeParcelable(this.data, i);
        parcel.writeInt(-1);
    }
}
