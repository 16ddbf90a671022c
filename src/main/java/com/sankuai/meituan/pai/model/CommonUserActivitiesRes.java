/*
 * Wraps a CommonUserActivities payload in a response with the inherited isPresent, timestamp, msg
 * and code fields. It converts the response between an Unarchiver stream (decode), a DPObject
 * (toDPObject) and an Android Parcel (writeToParcel and CREATOR). It shares its five field tags
 * with ClaimPoiRes and ClaimTaskRes, with tag 61316 carrying the payload, which
 * CommonUserActivities then reads with its own tags. Readers start from the constructor defaults
 * and overwrite only the fields they meet.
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

public class CommonUserActivitiesRes extends PaipaiRes {
    /**
     * Argument 54057 yields a present default; any other value yields one with isPresent false.
     */
    public static final DecodingFactory<CommonUserActivitiesRes> DECODER = new DecodingFactory<CommonUserActivitiesRes>() {
        public CommonUserActivitiesRes[] createArray(int i) {
            return new CommonUserActivitiesRes[i];
        }

        public CommonUserActivitiesRes createInstance(int i) {
            if (i == 54057) {
                return new CommonUserActivitiesRes();
            }
            return new CommonUserActivitiesRes(false);
        }
    };
    public static final Parcelable.Creator<CommonUserActivitiesRes> CREATOR = new Parcelable.Creator<CommonUserActivitiesRes>() {
        public CommonUserActivitiesRes createFromParcel(Parcel parcel) {
            // Starts from the no-arg defaults: present, zero timestamp, empty msg, code 0 and a
            // non-present payload.
            CommonUserActivitiesRes commonUserActivitiesRes = new CommonUserActivitiesRes();
            // Each pass reads one tag and then the kind of value that tag implies; the -1 appended
            // by writeToParcel returns the object.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return commonUserActivitiesRes;
                }
                switch (readInt) {
                    case 2633:
                        boolean present;
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        commonUserActivitiesRes.isPresent = present;
                        break;
                    case 10847:
                        commonUserActivitiesRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        commonUserActivitiesRes.msg = parcel.readString();
                        break;
                    case 44483:
                        commonUserActivitiesRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // readParcelable rebuilds the payload, which in turn reads its own two
                        // task lists by tag.
                        commonUserActivitiesRes.data = (CommonUserActivities) parcel.readParcelable(new SingleClassLoader(CommonUserActivities.class));
                        break;
                    default:
                        break;
                }
            }
        }

        public CommonUserActivitiesRes[] newArray(int i) {
            return new CommonUserActivitiesRes[i];
        }
    };
    @SerializedName("data")
    public CommonUserActivities data;

    /**
     * Null or empty input gives null. Otherwise the result is a same-length array in which null
     * elements stay null, so [r] becomes [r.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(CommonUserActivitiesRes[] resArray) {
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
     * The payload default is a CommonUserActivities at depth 0, marked not present, with both
     * lists empty.
     */
    public CommonUserActivitiesRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new CommonUserActivities(false, 0);
    }

    public CommonUserActivitiesRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new CommonUserActivities(false, 0);
    }

    /**
     * i is this object's nesting depth: i = 5 gives nextDepth 6 and a payload built at depth 6,
     * while i = 11 gives 12 and leaves data null.
     */
    public CommonUserActivitiesRes(boolean isPresent, int i) {
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // nested default objects stop below 12 levels
        CommonUserActivities commonUserActivities = null;
        if (nextDepth < 12) {
            commonUserActivities = new CommonUserActivities(false, nextDepth);
        }
        this.data = commonUserActivities;
    }

    /**
     * Loops while the key is positive; tag 61316 replaces data with an object decoded with
     * CommonUserActivities.DECODER, and a key of zero or below returns.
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
                        this.data = unarchiver.a(CommonUserActivities.DECODER);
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
     * The data entry becomes a nested DPObject only when the payload's isPresent is true;
     * otherwise it is null.
     */
    public DPObject toDPObject() {
        return new DPObject("CommonUserActivitiesRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp)
                .b("msg", this.msg).b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    /**
     * Writes tag/value pairs for all five fields, then -1. createFromParcel reads them back by
     * tag, so the order here can change without breaking it.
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
