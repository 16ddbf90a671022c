/*
 * A response model that carries a DailySignInResult payload alongside the inherited timestamp,
 * msg, code and isPresent fields. Parcels store tag/value pairs ending with -1, archives are
 * decoded key by key until a non-positive key, and toDPObject builds a DPObject with the payload
 * nested. The payload moves through DailySignInResult's CREATOR-compatible readParcelable, its
 * DECODER and its toDPObject. writeToParcel and createFromParcel share tags, so a change to one
 * needs the same change to the other.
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

public class DailySignInRes extends PaipaiRes {
    public static final Parcelable.Creator<DailySignInRes> CREATOR = new Parcelable.Creator<DailySignInRes>() {
        public DailySignInRes[] newArray(int n) {
            return new DailySignInRes[n];
        }

        // Begins from a default instance and overwrites fields only for tags seen before -1, so
        // their order in the parcel is irrelevant.
        public DailySignInRes createFromParcel(Parcel parcel) {
            DailySignInRes obj = new DailySignInRes();
            for (;;) {
                int i = parcel.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {

                    case 10847:
                        obj.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        obj.msg=  parcel.readString();
                        break;
                    case 44483:
                        obj.code= parcel.readInt();
                        break;
                    case 61316:
                        // Reads the payload written by writeParcelable under tag 61316, using a
                        // SingleClassLoader given the DailySignInResult class.
                        obj.data=(DailySignInResult) parcel.readParcelable(new SingleClassLoader(DailySignInResult.class));
                        break;
                    case 2633:
                        // Only 1 is read as true, matching the 1/0 that writeToParcel writes.
                        obj.isPresent = (parcel.readInt() == 1);
                        break;
                }
            }
            return obj;
        }
    };

    public static final DecodingFactory<DailySignInRes> DECODER = new DecodingFactory<DailySignInRes>() {
        @Override
        public DailySignInRes[] createArray(int size) {
            return new DailySignInRes[size];
        }

        @Override
        public DailySignInRes createInstance(int type) {
            // Type 31794 gives an instance with isPresent true. Every other type gives one with
            // isPresent false.
            if (type == 31794) {
                return new DailySignInRes();
            } else {
                return new DailySignInRes(false);
            }
        }
    };

    @SerializedName("data")
    public DailySignInResult data;

    public DailySignInRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The payload starts as an object built with (false, 0) rather than null, so data is
        // non-null after construction.
        this.data = new DailySignInResult(false, 0);
    }

    public DailySignInRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new DailySignInResult(false, 0);
    }

    /**
     * Returns null when the input is null or empty. Each non-null element is converted and null
     * elements stay null.
     */
    public static DPObject[] toDPObjectArray(DailySignInRes[] array) {
        DPObject[] dpList = null;
        if (array != null && array.length > 0) {
            dpList = new DPObject[array.length];
            int length = array.length;
            for (int u = 0; u < length; u++) {
                if (array[u] != null) {
                    dpList[u] = array[u].toDPObject();
                } else {
                    dpList[u] = null;
                }
            }
        }
        return dpList;
    }

    /**
     * The incremented depth is passed to DailySignInResult's constructor. When it reaches 12, data
     * stays null. Depth 0 passes 1, while depth 11 stops the chain.
     */
    public DailySignInRes(boolean isPresent, int depth) {
        ++depth;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = ((depth < 12)? new DailySignInResult(false, depth):null);
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key;
            key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 10847:
                    this.timestamp = decoder.f();
                    break;
                case 42880:
                    this.msg = decoder.i();
                    break;
                case 44483:
                    this.code = decoder.e();
                    break;
                case 61316:
                    this.data = decoder.a(DailySignInResult.DECODER);
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data is written as a nested DPObject only when its isPresent flag is true. Otherwise
        // null is stored.
        return new DPObject("DailySignInRes")
                .c()
                .b("isPresent", this.isPresent)
                .d( "timestamp" , this.timestamp )
                .b("msg" , this.msg )
                .b("code" , this.code)
                .b("data", (this.data.isPresent)?this.data.toDPObject():null)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // isPresent is written first, then each tag with its value, then -1. The value types must
        // stay aligned with createFromParcel: writeLong for timestamp, writeString for msg,
        // writeInt for code and writeParcelable for data.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        out.writeParcelable(this.data,flags);
        out.writeInt(-1);
    }
}
