/*
 * Carries a list of UserGrowthTask entries plus the inherited timestamp, msg, code and isPresent
 * fields, and converts it between an Unarchiver stream, a DPObject and an Android Parcel. It uses
 * the same tag numbers for these five fields as the other response class with a data array. The
 * conversion code for the nested entries is UserGrowthTask's DECODER, CREATOR and toDPObjectArray.
 * Both readers begin from constructor defaults and assign fields by tag until their terminator.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BizGrowthTaskRes extends PaipaiRes {

    public static final DecodingFactory<BizGrowthTaskRes> DECODER = new DecodingFactory<BizGrowthTaskRes>() {

        @Override
        public BizGrowthTaskRes[] createArray(int size) {
            return (new BizGrowthTaskRes[size]);
        }

        @Override
        public BizGrowthTaskRes createInstance(int type) {
            // Only type id 0x27fe gives a normal instance. Every other id gives an instance with
            // isPresent false.
            if (type == 0x27fe) {
                return new BizGrowthTaskRes();
            }
            return new BizGrowthTaskRes(false);
        }

    };
    /**
     * The data array is never null after construction; an empty UserGrowthTask array is the
     * default until a data tag assigns one.
     */
    @SerializedName("data")
    public UserGrowthTask[] data;
    public static final Parcelable.Creator<BizGrowthTaskRes> CREATOR = new Parcelable.Creator<BizGrowthTaskRes>() {


        @Override
        public BizGrowthTaskRes[] newArray(int size) {
            return (new BizGrowthTaskRes[size]);
        }

        @Override
        public BizGrowthTaskRes createFromParcel(Parcel source) {
            BizGrowthTaskRes object = new BizGrowthTaskRes();
            // The loop reads a tag, then its value, until -1. For example, the ints 44483, 0,
            // 42880 followed by a string, then -1, set code and msg and leave data empty.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 10847:
                        object.timestamp = source.readLong();
                        break;
                    case 42880:
                        object.msg = source.readString();
                        break;
                    case 61316:
                        // This matches writeTypedArray in writeToParcel, with
                        // UserGrowthTask.CREATOR rebuilding each entry.
                        object.data = source.createTypedArray(UserGrowthTask.CREATOR);
                        break;
                    case 44483:
                        object.code = source.readInt();
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                }
            }
            return object;
        }

    };

    /**
     * createFromParcel relies on these defaults for any tag the parcel lacks, so isPresent is true
     * unless the parcel carries tag 2633 with a value other than 1.
     */
    public BizGrowthTaskRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new UserGrowthTask[0];
    }

    public BizGrowthTaskRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new UserGrowthTask[0];
    }

    public BizGrowthTaskRes(boolean isPresent, int flag) {
        int next = flag + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new UserGrowthTask[0];
    }

    /**
     * The result is null for a null or empty array, not an empty array, and null slots are copied
     * through as null.
     */
    public static DPObject[] toDPObjectArray(BizGrowthTaskRes[] array) {
        DPObject[] dpObjArray = null;
        if (array != null && array.length > 0) {
            dpObjArray = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpObjArray[i] = array[i].toDPObject();
                } else {
                    dpObjArray[i] = null;
                }
            }
        }
        return dpObjArray;
    }

    @Override
    public void decode(Unarchiver decoder)
            throws ArchiveException {
        // A tag of zero or below from decoder.l() ends decoding. Unmatched tags are passed to
        // decoder.k() so that later known tags are still read.
        while (true) {
            int tag = decoder.l();
            if (tag <= 0) {
                break;
            }
            switch (tag) {
                case 2633:
                    isPresent = decoder.d();
                    break;
                case 10847:
                    timestamp = decoder.f();
                    break;
                case 42880:
                    msg = decoder.i();
                    break;
                case 44483:
                    code = decoder.e();
                    break;
                case 61316:
                    // The nested entries come from decoder.c with UserGrowthTask.DECODER, and the
                    // result replaces the default empty array.
                    data = decoder.c(UserGrowthTask.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // timestamp is a long and goes through d, while the other fields use b. data is converted
        // first by UserGrowthTask.toDPObjectArray, which turns an empty array into null.
        return new DPObject("BizGrowthTaskRes").c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", UserGrowthTask.toDPObjectArray(data))
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Each tag is followed by a value whose type must match its read in createFromParcel, and
        // the final -1 is what ends that reader's loop.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(timestamp);
        dest.writeInt(42880);
        dest.writeString(msg);
        dest.writeInt(44483);
        dest.writeInt(code);
        dest.writeInt(61316);
        dest.writeTypedArray(data, flag);
        dest.writeInt(-1);
    }
}
