/*
 * Holds one render task's booking, location, point and tutorial fields and moves them between
 * three forms: decode fills the object from an Unarchiver stream, toDPObject and toDPObjectArray
 * turn it into DPObject values, and writeToParcel with CREATOR carries it across an Android
 * Parcel. The stream reader, the parcel reader and the parcel writer key each field by the same
 * integer tag, so a field's tag must agree in decode, createFromParcel and writeToParcel. The
 * constructors give every field a non-null default that stays whenever a tag is missing from the
 * input, and DECODER picks which constructor to use.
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

public class RenderTaskBasic extends BasicModel {
    @SerializedName("bookingTimeRemain")
    public int bookingTimeRemain;
    @SerializedName("bookingId")
    public int bookingId;
    @SerializedName("taskSig")
    public String taskSig;
    @SerializedName("taskids")
    public int[] taskids;
    @SerializedName("tutorial")
    public String tutorial;
    @SerializedName("auditDesp")
    public String[] auditDesp;
    @SerializedName("compBizNames")
    public CompBiz[] compBizNames;
    @SerializedName("lat")
    public int lat;
    @SerializedName("lng")
    public int lng;
    @SerializedName("address")
    public String address;
    @SerializedName("pointName")
    public String pointName;
    @SerializedName("poiId")
    public int poiId;

    /**
     * Returns null, not an empty array, when the input is null or has no elements; otherwise slots
     * map one to one, so {a, null} becomes {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(RenderTaskBasic[] basics) {
        DPObject[] objects = null;
        if (basics != null && basics.length > 0) {
            objects = new DPObject[basics.length];
            int length = basics.length;

            for(int i = 0; i < length; ++i) {
                if (basics[i] != null) {
                    objects[i] = basics[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }

        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tag after tag and stores the value for each known one; the loop ends at the first
        // tag that is zero or negative, and a tag not listed falls to the default branch so
        // decoding carries on. A field whose tag never appears keeps its constructor default.
        while(true) {
            int tag = unarchiver.l();
            if (tag <= 0) {
                return;
            }

            switch(tag) {
                // The same tag value sets isPresent in all four model classes here, so it must not
                // be reused for another field.
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 4940:
                    this.taskids = unarchiver.m();
                    break;
                case 8291:
                    this.address = unarchiver.i();
                    break;
                case 8411:
                    this.tutorial = unarchiver.i();
                    break;
                case 9838:
                    this.bookingId = unarchiver.e();
                    break;
                case 17936:
                    this.bookingTimeRemain = unarchiver.e();
                    break;
                case 22363:
                    this.poiId = unarchiver.e();
                    break;
                case 35602:
                    // compBizNames is built element by element through CompBiz.DECODER, the same
                    // kind of factory this class exposes as DECODER.
                    this.compBizNames = unarchiver.c(CompBiz.DECODER);
                    break;
                case 41222:
                    this.pointName = unarchiver.i();
                    break;
                case 41374:
                    this.lat = unarchiver.e();
                    break;
                case 41583:
                    this.auditDesp = unarchiver.q();
                    break;
                case 41764:
                    this.lng = unarchiver.e();
                    break;
                case 49491:
                    this.taskSig = unarchiver.i();
                    break;
                default:
                    unarchiver.k();
            }
        }
    }

    public DPObject toDPObject() {
        // Builds a DPObject named RenderTaskBasic that pairs each field, including the inherited
        // isPresent flag, with its string key; compBizNames is first converted with
        // CompBiz.toDPObjectArray.
        return (new DPObject("RenderTaskBasic")).c().b("isPresent", this.isPresent).b("bookingTimeRemain", this.bookingTimeRemain).b("bookingId", this.bookingId).b("taskSig", this.taskSig).a("taskids", this.taskids).b("tutorial", this.tutorial).a("auditDesp", this.auditDesp).b("compBizNames", CompBiz.toDPObjectArray(this.compBizNames)).b("lat", this.lat).b("lng", this.lng).b("address", this.address).b("pointName", this.pointName).b("poiId", this.poiId).a();
    }

    /**
     * Present by default, with strings set to "" and arrays to zero length, so a freshly built
     * object has no null fields.
     */
    public RenderTaskBasic() {
        this.isPresent = true;
        this.bookingTimeRemain = 0;
        this.bookingId = 0;
        this.taskSig = "";
        this.taskids = new int[0];
        this.tutorial = "";
        this.auditDesp = new String[0];
        this.compBizNames = new CompBiz[0];
        this.lat = 0;
        this.lng = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    /**
     * Same defaults, with the caller choosing isPresent; DECODER uses this form with false when
     * the hash does not match.
     */
    public RenderTaskBasic(boolean isPresent) {
        this.isPresent = isPresent;
        this.bookingTimeRemain = 0;
        this.bookingId = 0;
        this.taskSig = "";
        this.taskids = new int[0];
        this.tutorial = "";
        this.auditDesp = new String[0];
        this.compBizNames = new CompBiz[0];
        this.lat = 0;
        this.lng = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    // depth counts the nesting level of default-constructed models
    public RenderTaskBasic(boolean isPresent, int depth) {
        ++depth;
        // Fields get the same defaults as the other constructors; RenderTaskBasicRes calls this
        // form to build its placeholder data.
        this.isPresent = isPresent;
        this.bookingTimeRemain = 0;
        this.bookingId = 0;
        this.taskSig = "";
        this.taskids = new int[0];
        this.tutorial = "";
        this.auditDesp = new String[0];
        this.compBizNames = new CompBiz[0];
        this.lat = 0;
        this.lng = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    public static final Parcelable.Creator<RenderTaskBasic> CREATOR = new Parcelable.Creator<RenderTaskBasic>() {
        @Override
        public RenderTaskBasic[] newArray(int size) {
            return new RenderTaskBasic[size];
        }

        @Override
        public RenderTaskBasic createFromParcel(Parcel parcel) {
            // Starts from the default instance, so any tag absent from the parcel leaves that
            // field at its default.
            RenderTaskBasic basic = new RenderTaskBasic();

            while(true) {
                int tag;
                // Reads tags until -1, the end marker writeToParcel writes last; other zero or
                // negative values are read past and the next tag is read.
                do {
                    tag = parcel.readInt();
                    if (tag == -1) {
                        return basic;
                    }
                } while(tag <= 0);

                switch(tag) {
                    case 2633:
                        // isPresent travels as an int, and only 1 counts as true, matching the 1
                        // or 0 that writeToParcel writes.
                        basic.isPresent = parcel.readInt() == 1;
                        break;
                    case 4940:
                        basic.taskids = parcel.createIntArray();
                        break;
                    case 8291:
                        basic.address = parcel.readString();
                        break;
                    case 8411:
                        basic.tutorial = parcel.readString();
                        break;
                    case 9838:
                        basic.bookingId = parcel.readInt();
                        break;
                    case 17936:
                        basic.bookingTimeRemain = parcel.readInt();
                        break;
                    case 22363:
                        basic.poiId = parcel.readInt();
                        break;
                    case 35602:
                        // createTypedArray pairs with writeTypedArray in writeToParcel and
                        // rebuilds each element with CompBiz.CREATOR.
                        basic.compBizNames = parcel.createTypedArray(CompBiz.CREATOR);
                        break;
                    case 41222:
                        basic.pointName = parcel.readString();
                        break;
                    case 41374:
                        basic.lat = parcel.readInt();
                        break;
                    case 41583:
                        basic.auditDesp = parcel.createStringArray();
                        break;
                    case 41764:
                        basic.lng = parcel.readInt();
                        break;
                    case 49491:
                        basic.taskSig = parcel.readString();
                }
            }
        }
    };
    public static final DecodingFactory<RenderTaskBasic> DECODER = new DecodingFactory<RenderTaskBasic>() {
        @Override
        public RenderTaskBasic[] createArray(int size) {
            return new RenderTaskBasic[size];
        }

        @Override
        public RenderTaskBasic createInstance(int hash) {
            // Only a hash of 12945 yields a present default instance; every other hash gives one
            // with isPresent false.
            return hash == 12945 ? new RenderTaskBasic() : new RenderTaskBasic(false);
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes each field as its tag followed by its value, then -1 as the end marker; the write
        // order need not follow the reader's switch, but each value's type must match the read
        // used for its tag, such as writeString with readString.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(17936);
        parcel.writeInt(this.bookingTimeRemain);
        parcel.writeInt(9838);
        parcel.writeInt(this.bookingId);
        parcel.writeInt(49491);
        parcel.writeString(this.taskSig);
        parcel.writeInt(4940);
        parcel.writeIntArray(this.taskids);
        parcel.writeInt(8411);
        parcel.writeString(this.tutorial);
        parcel.writeInt(41583);
        parcel.writeStringArray(this.auditDesp);
        parcel.writeInt(35602);
        parcel.writeTypedArray(this.compBizNames, flags);
        parcel.writeInt(41374);
        parcel.writeInt(this.lat);
        parcel.writeInt(41764);
        parcel.writeInt(this.lng);
        parcel.writeInt(8291);
        parcel.writeString(this.address);
        parcel.writeInt(41222);
        parcel.writeString(this.pointName);
        parcel.writeInt(22363);
        parcel.writeInt(this.poiId);
        parcel.writeInt(-1);
    }
}
