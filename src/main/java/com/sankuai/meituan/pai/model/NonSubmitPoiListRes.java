/*
 * Carries a response with the inherited status fields isPresent, timestamp, msg and code, plus an
 * array of NonSubmitPoiDetail records and a count, and converts it between archive, DPObject and
 * Parcel forms. Each path delegates the array to NonSubmitPoiDetail: decode uses its DECODER,
 * toDPObject its toDPObjectArray, and the Parcel path its CREATOR through writeTypedArray and
 * createTypedArray. As in the detail class, every field is tagged with an integer key that must
 * match across decode, createFromParcel and writeToParcel. count is stored as its own field and is
 * never derived from the array's length here.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class NonSubmitPoiListRes extends PaipaiRes {
    /**
     * createInstance returns a present default only for the argument 21384; any other argument
     * gives a default with isPresent false.
     */
    public static final DecodingFactory<NonSubmitPoiListRes> DECODER = new DecodingFactory<NonSubmitPoiListRes>() {
        @Override
        public NonSubmitPoiListRes[] createArray(int n) {
            return new NonSubmitPoiListRes[n];
        }

        @Override
        public NonSubmitPoiListRes createInstance(int n) {
            if (n == 21384) {
                return new NonSubmitPoiListRes();
            }
            return new NonSubmitPoiListRes(false);
        }
    };
    public static final Parcelable.Creator<NonSubmitPoiListRes> CREATOR;
    @SerializedName("dataList")
    public NonSubmitPoiDetail[] dataList;
    @SerializedName("count")
    public int count;

    static {
        CREATOR = new Parcelable.Creator<NonSubmitPoiListRes>() {
            @Override
            public NonSubmitPoiListRes createFromParcel(final Parcel parcel) {
                // Starts from present defaults, so any key missing from the parcel leaves that
                // field at its default; the loop ends at -1.
                final NonSubmitPoiListRes nonSubmitPoiListRes = new NonSubmitPoiListRes();
                while (true) {
                    final int key = parcel.readInt();
                    if (key == -1) {
                        break;
                    }
                    switch (key) {
                        case 2633: {
                            nonSubmitPoiListRes.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 21672: {
                            nonSubmitPoiListRes.count = parcel.readInt();
                            continue;
                        }
                        case 17911: {
                            // Each element is read by NonSubmitPoiDetail.CREATOR, which consumes
                            // its own key/value run through its own -1, so an element's terminator
                            // does not end this outer loop.
                            nonSubmitPoiListRes.dataList = parcel.<NonSubmitPoiDetail>createTypedArray(NonSubmitPoiDetail.CREATOR);
                            continue;
                        }
                        case 44483: {
                            nonSubmitPoiListRes.code = parcel.readInt();
                            continue;
                        }
                        case 42880: {
                            nonSubmitPoiListRes.msg = parcel.readString();
                            continue;
                        }
                        case 10847: {
                            // timestamp is a long and must be read with readLong to match the
                            // writeLong in writeToParcel; reading it as an int would misalign
                            // every later key.
                            nonSubmitPoiListRes.timestamp = parcel.readLong();
                            continue;
                        }
                    }
                }
                return nonSubmitPoiListRes;
            }

            @Override
            public NonSubmitPoiListRes[] newArray(final int n) {
                return new NonSubmitPoiListRes[n];
            }
        };
    }

    public NonSubmitPoiListRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitPoiDetail[0];
        this.count = 0;
    }

    public NonSubmitPoiListRes(final boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitPoiDetail[0];
        this.count = 0;
    }

    /**
     * Gives the same defaults as the one-argument constructor; unlike the single-object responses,
     * no nested value is built from the depth.
     */
    public NonSubmitPoiListRes(final boolean isPresent, final int n) {
        final int depth = n + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.dataList = new NonSubmitPoiDetail[0];
        this.count = 0;
    }

    /**
     * Returns null for a null or empty input; otherwise one entry per element, with null elements
     * kept as null.
     */
    public static DPObject[] toDPObjectArray(final NonSubmitPoiListRes[] array) {
        DPObject[] objects;
        if (array != null && array.length > 0) {
            objects = new DPObject[array.length];
            for (int length = array.length, i = 0; i < length; ++i) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        } else {
            objects = null;
        }
        return objects;
    }

    @Override
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    default: {
                        unarchiver.k();
                        continue;
                    }
                    case 2633: {
                        this.isPresent = unarchiver.d();
                        continue;
                    }
                    case 21672: {
                        this.count = unarchiver.e();
                        continue;
                    }
                    case 17911: {
                        // Array elements are created and filled through
                        // NonSubmitPoiDetail.DECODER.
                        this.dataList = unarchiver.c(NonSubmitPoiDetail.DECODER);
                        continue;
                    }
                    case 44483: {
                        this.code = unarchiver.e();
                        continue;
                    }
                    case 42880: {
                        this.msg = unarchiver.i();
                        continue;
                    }
                    case 10847: {
                        this.timestamp = unarchiver.f();
                    }
                }
            }
            else {
                break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // dataList goes through NonSubmitPoiDetail.toDPObjectArray, so a null or empty list is
        // passed as null.
        return new DPObject("NonSubmitPoiListRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("dataList", NonSubmitPoiDetail.toDPObjectArray(this.dataList)).b("count", this.count).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(17911);
        parcel.writeTypedArray(this.dataList, n);
        parcel.writeInt(21672);
        parcel.writeInt(this.count);
        parcel.writeInt(-1);
    }
}
