/*
 * Wraps a FrontPopupInfo payload in a response that also carries the inherited timestamp, msg,
 * code and isPresent fields. It converts between an Unarchiver stream, an Android Parcel of
 * tag/value pairs ended by -1, and a DPObject. The data field goes through FrontPopupInfo's own
 * DECODER, CREATOR and toDPObject.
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

public class FrontCountRes extends PaipaiRes {
    public static final DecodingFactory<FrontCountRes> DECODER = new DecodingFactory<FrontCountRes>() {
        @Override
        public FrontCountRes[] createArray(int i) {
            return new FrontCountRes[i];
        }

        @Override
        public FrontCountRes createInstance(int i) {
            // Only the key 4717 yields a response marked present. Any other key gives one with
            // isPresent false.
            return i == 4717 ? new FrontCountRes() : new FrontCountRes(false);
        }
    };
    public static final Parcelable.Creator<FrontCountRes> CREATOR = new Parcelable.Creator<FrontCountRes>() {
        @Override
        public FrontCountRes createFromParcel(Parcel parcel) {
            FrontCountRes frontCountRes = new FrontCountRes();
            while (true) {
                int readInt = parcel.readInt();
                // A -1 tag returns the finished object. Each known tag is followed by exactly one
                // value that the matching case reads.
                if (readInt == -1) {
                    return frontCountRes;
                }
                switch (readInt) {
                    case 2633:
                        frontCountRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        // timestamp is a long, so it pairs with writeLong in writeToParcel, while
                        // code is a plain int.
                        frontCountRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        frontCountRes.msg = parcel.readString();
                        break;
                    case 44483:
                        frontCountRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // The payload is rebuilt through a SingleClassLoader for FrontPopupInfo,
                        // matching writeParcelable on the writing side.
                        frontCountRes.data = (FrontPopupInfo) parcel.readParcelable(new SingleClassLoader(FrontPopupInfo.class));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public FrontCountRes[] newArray(int i) {
            return new FrontCountRes[i];
        }
    };
    @SerializedName("data")
    public FrontPopupInfo data;

    /**
     * data starts as an absent FrontPopupInfo built at depth 0, so toDPObject can read
     * data.isPresent without a null payload.
     */
    public FrontCountRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new FrontPopupInfo(false, 0);
    }

    public FrontCountRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new FrontPopupInfo(false, 0);
    }

    /**
     * With i = 0, nextDepth is 1 and data becomes FrontPopupInfo(false, 1). FrontPopupInfo ignores
     * the depth because it has no nested model.
     */
    public FrontCountRes(boolean isPresent, int i) {
        FrontPopupInfo frontPopupInfo = null;
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // Nested placeholders are only built up to a fixed depth
        if (nextDepth < 12) {
            frontPopupInfo = new FrontPopupInfo(false, nextDepth);
        }
        this.data = frontPopupInfo;
    }

    /**
     * A null or empty input gives null rather than an empty array. Otherwise entries map one to
     * one and nulls are preserved.
     */
    public static DPObject[] toDPObjectArray(FrontCountRes[] resArray) {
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
            // Decoding continues only while the member key is positive. Unknown keys are handed to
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
                        // The payload is decoded by FrontPopupInfo.DECODER, which marks it present
                        // only for the key 45618.
                        this.data = unarchiver.a(FrontPopupInfo.DECODER);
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
        return new DPObject("FrontCountRes")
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
        // Every value is preceded by its tag, so this order need not match the reader's switch.
        // The final -1 ends reading.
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
