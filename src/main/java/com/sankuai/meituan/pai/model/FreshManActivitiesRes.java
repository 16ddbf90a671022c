/*
 * Wraps a FreshManActivities payload in a response that also carries the inherited timestamp, msg,
 * code and isPresent fields. Decoding, Parcel transfer and DPObject conversion each handle those
 * fields and then delegate the data field to FreshManActivities' DECODER, CREATOR or toDPObject.
 * The parcel form is tag/value pairs closed by -1. The depth constructor limits how deep absent
 * nested models are pre-built.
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

public class FreshManActivitiesRes extends PaipaiRes {
    public static final DecodingFactory<FreshManActivitiesRes> DECODER = new DecodingFactory<FreshManActivitiesRes>() {
        @Override
        public FreshManActivitiesRes[] createArray(int i) {
            return new FreshManActivitiesRes[i];
        }

        @Override
        public FreshManActivitiesRes createInstance(int i) {
            // Only the key 2237 yields a response marked present. Any other key gives one with
            // isPresent false.
            return i == 2237 ? new FreshManActivitiesRes() : new FreshManActivitiesRes(false);
        }
    };
    public static final Parcelable.Creator<FreshManActivitiesRes> CREATOR = new Parcelable.Creator<FreshManActivitiesRes>() {
        @Override
        public FreshManActivitiesRes createFromParcel(Parcel parcel) {
            FreshManActivitiesRes freshManActivitiesRes = new FreshManActivitiesRes();
            while (true) {
                int readInt = parcel.readInt();
                // Reading stops on -1. Each recognised tag fills one field.
                if (readInt == -1) {
                    return freshManActivitiesRes;
                }
                switch (readInt) {
                    case 2633:
                        freshManActivitiesRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        freshManActivitiesRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        freshManActivitiesRes.msg = parcel.readString();
                        break;
                    case 44483:
                        freshManActivitiesRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // data is rebuilt with a SingleClassLoader for FreshManActivities, the
                        // counterpart of writeParcelable in writeToParcel.
                        freshManActivitiesRes.data = (FreshManActivities) parcel.readParcelable(new SingleClassLoader(FreshManActivities.class));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public FreshManActivitiesRes[] newArray(int i) {
            return new FreshManActivitiesRes[i];
        }
    };
    @SerializedName("data")
    public FreshManActivities data;

    /**
     * data defaults to FreshManActivities(false, 0), so it is never null here. That object in turn
     * builds its GrowthSignInView at depth 1.
     */
    public FreshManActivitiesRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new FreshManActivities(false, 0);
    }

    public FreshManActivitiesRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new FreshManActivities(false, 0);
    }

    /**
     * With i = 0, nextDepth is 1, and data becomes FreshManActivities(false, 1), whose view is
     * built at depth 2.
     */
    public FreshManActivitiesRes(boolean isPresent, int i) {
        FreshManActivities freshManActivities = null;
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // Nested placeholders are only built up to a fixed depth
        if (nextDepth < 12) {
            freshManActivities = new FreshManActivities(false, nextDepth);
        }
        this.data = freshManActivities;
    }

    /**
     * Returns null for a null or empty array. Otherwise it returns an array of equal length, with
     * null entries kept null.
     */
    public static DPObject[] toDPObjectArray(FreshManActivitiesRes[] resArray) {
        int i = 0;
        DPObject[] objects;
        if (resArray == null || resArray.length <= 0) {
            objects = null;
        } else {
            objects = new DPObject[resArray.length];
            int length = resArray.length;
            while (i < length) {
                if (resArray[i] != null) {
                    objects[i] = resArray[i].toDPObject();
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
            // A member key of zero or below ends decoding. Keys not in the switch are passed to
            // k().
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
                        // The payload is decoded with FreshManActivities.DECODER, which marks it
                        // present only for its own key 16083.
                        this.data = unarchiver.a(FreshManActivities.DECODER);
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
        return new DPObject("FreshManActivitiesRes")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order differs from the reader's switch, which is fine because tags identify each
        // value. The trailing -1 stops createFromParcel.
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
