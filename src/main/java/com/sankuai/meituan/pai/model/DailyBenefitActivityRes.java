/*
 * A response model that adds a DailyBenefitActivity payload to the inherited timestamp, msg, code
 * and isPresent fields. It has the same three encodings as the payload: Parcel tag/value pairs
 * ending with -1, archive keys ending at a non-positive key, and a DPObject named after the class.
 * The payload is nested in each encoding through DailyBenefitActivity's own CREATOR, DECODER and
 * toDPObject. writeToParcel and createFromParcel must keep identical tags.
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

public class DailyBenefitActivityRes extends PaipaiRes {
    public static final Parcelable.Creator<DailyBenefitActivityRes> CREATOR = new Parcelable.Creator<DailyBenefitActivityRes>() {
        public DailyBenefitActivityRes[] newArray(int n) {
            return new DailyBenefitActivityRes[n];
        }

        // Fills a default instance from tag/value pairs until -1, so tags missing from the parcel
        // leave the constructor defaults in place.
        public DailyBenefitActivityRes createFromParcel(Parcel parcel) {
            DailyBenefitActivityRes obj = new DailyBenefitActivityRes();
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
                        // Reads the payload that writeParcelable stored under tag 61316, using a
                        // SingleClassLoader given the DailyBenefitActivity class.
                        obj.data=(DailyBenefitActivity) parcel.readParcelable(new SingleClassLoader(DailyBenefitActivity.class));
                        break;
                    case 2633:
                        obj.isPresent = (parcel.readInt() == 1);
                        break;
                }
            }
            return obj;
        }
    };

    public static final DecodingFactory<DailyBenefitActivityRes> DECODER = new DecodingFactory<DailyBenefitActivityRes>() {
        @Override
        public DailyBenefitActivityRes[] createArray(int size) {
            return new DailyBenefitActivityRes[size];
        }

        @Override
        public DailyBenefitActivityRes createInstance(int type) {
            // Only type 39241 gives an instance with isPresent true. Other types give one with
            // isPresent false.
            if (type == 39241) {
                return new DailyBenefitActivityRes();
            } else {
                return new DailyBenefitActivityRes(false);
            }
        }
    };

    @SerializedName("data")
    public DailyBenefitActivity data;

    public DailyBenefitActivityRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The default payload comes from DailyBenefitActivity(false, 0), which sets isPresent
        // false. A fresh response therefore puts null for data in toDPObject until decoding or a
        // parcel replaces it.
        this.data = new DailyBenefitActivity(false, 0);
    }

    public DailyBenefitActivityRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new DailyBenefitActivity(false, 0);
    }

    /**
     * Null or empty input yields null. Null entries stay null at their positions.
     */
    public static DPObject[] toDPObjectArray(DailyBenefitActivityRes[] array) {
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
     * The depth is incremented and handed to the payload constructor, which increments it again
     * for its own nested field. A call with depth 0 builds DailyBenefitActivity(false, 1), while
     * depth 11 reaches 12 and leaves data null.
     */
    public DailyBenefitActivityRes(boolean isPresent, int depth) {
        ++depth;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = ((depth < 12)? new DailyBenefitActivity(false, depth):null);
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
                    this.data = decoder.a(DailyBenefitActivity.DECODER);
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
        // data becomes a nested DPObject only when its isPresent flag is true, and null otherwise.
        return new DPObject("DailyBenefitActivityRes")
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
        // Writes timestamp as a long and code as an int, matching the readLong and readInt calls
        // for tags 10847 and 44483, then the payload, then -1.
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
