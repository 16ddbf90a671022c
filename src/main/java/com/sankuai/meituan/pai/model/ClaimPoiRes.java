/*
 * Holds a response whose payload is a CreatePoiResult, together with the status fields isPresent,
 * timestamp, msg and code that it inherits. It converts that response between an Unarchiver stream
 * (decode), a DPObject (toDPObject) and an Android Parcel (writeToParcel and CREATOR). The archive
 * path and the parcel path key each field by the same integer tag, so a field added to a writer
 * needs a matching case in its reader. The constructors set the defaults that every reader starts
 * from.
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

public class ClaimPoiRes extends PaipaiRes {
    /**
     * createInstance returns a present object only for the argument 62922; any other value gives
     * one with isPresent false.
     */
    public static final DecodingFactory<ClaimPoiRes> DECODER = new DecodingFactory<ClaimPoiRes>() {
        public ClaimPoiRes[] createArray(int i) {
            return new ClaimPoiRes[i];
        }

        public ClaimPoiRes createInstance(int i) {
            if (i == 62922) {
                return new ClaimPoiRes();
            }
            return new ClaimPoiRes(false);
        }
    };
    public static final Parcelable.Creator<ClaimPoiRes> CREATOR = new Parcelable.Creator<ClaimPoiRes>() {
        public ClaimPoiRes createFromParcel(Parcel parcel) {
            // Starts from the no-arg defaults, so a tag missing from the parcel leaves its field
            // at the default value.
            ClaimPoiRes claimPoiRes = new ClaimPoiRes();
            // Reads a tag and then its value until it meets the -1 that writeToParcel writes last;
            // the tag picks the field, so the order of the pairs does not matter.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return claimPoiRes;
                }
                switch (readInt) {
                    case 2633:
                        boolean present;
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        claimPoiRes.isPresent = present;
                        break;
                    case 10847:
                        claimPoiRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        claimPoiRes.msg = parcel.readString();
                        break;
                    case 44483:
                        claimPoiRes.code = parcel.readInt();
                        break;
                    case 61316:
                        claimPoiRes.data = (CreatePoiResult) parcel.readParcelable(new SingleClassLoader(CreatePoiResult.class));
                        break;
                    default:
                        break;
                }
            }
        }

        public ClaimPoiRes[] newArray(int i) {
            return new ClaimPoiRes[i];
        }
    };
    @SerializedName("data")
    public CreatePoiResult data;

    /**
     * Keeps positions and nulls: [a, null] gives [a.toDPObject(), null]. A null or empty input
     * returns null, not an empty array.
     */
    public static DPObject[] toDPObjectArray(ClaimPoiRes[] resArray) {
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

    public ClaimPoiRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new CreatePoiResult(false, 0);
    }

    public ClaimPoiRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new CreatePoiResult(false, 0);
    }

    /**
     * i is the nesting depth of this object. With i = 10, nextDepth is 11 and data is built at
     * depth 11; with i = 11, nextDepth reaches 12 and data stays null.
     */
    public ClaimPoiRes(boolean isPresent, int i) {
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // nested default objects stop below 12 levels
        CreatePoiResult createPoiResult = null;
        if (nextDepth < 12) {
            createPoiResult = new CreatePoiResult(false, nextDepth);
        }
        this.data = createPoiResult;
    }

    /**
     * Loops until the key it reads is zero or below. Each known key overwrites one field, so
     * fields absent from the stream keep their constructor values.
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
                        this.data = unarchiver.a(CreatePoiResult.DECODER);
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
     * The data entry is null when the payload's isPresent is false; otherwise it holds the
     * payload's own DPObject.
     */
    public DPObject toDPObject() {
        return new DPObject("ClaimPoiRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp)
                .b("msg", this.msg).b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    /**
     * Each value is preceded by its tag, and the final -1 ends the record for createFromParcel.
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
