/*
 * Carries a list of SupportBank entries together with the inherited response fields timestamp,
 * msg, code and isPresent, and converts it to and from three forms. decode reads it from an
 * Unarchiver stream, toDPObject builds a DPObject, and writeToParcel with CREATOR round-trips it
 * through an Android Parcel. In both the archive and parcel forms, each field is preceded by a
 * fixed int tag, so the readers accept fields in any order. The nested bank entries are always
 * handled by SupportBank's own DECODER, CREATOR and toDPObjectArray.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BankListRes extends PaipaiRes {

    /**
     * createInstance returns a normal instance only for type id 57414; every other id yields an
     * instance built with isPresent false.
     */
    public static final DecodingFactory<BankListRes> DECODER = new DecodingFactory<BankListRes>() {

        @Override
        public BankListRes[] createArray(int size) {
            return (new BankListRes[size]);
        }

        @Override
        public BankListRes createInstance(int type) {
            if (type == 57414) {
                return new BankListRes();
            }
            return new BankListRes(false);
        }

    };
    /**
     * Every constructor sets this to an empty array, so a response whose stream or parcel carries
     * no data tag still holds a non-null array.
     */
    @SerializedName("data")
    public SupportBank[] data;
    public static final Parcelable.Creator<BankListRes> CREATOR = new Parcelable.Creator<BankListRes>() {


        @Override
        public BankListRes[] newArray(int size) {
            return (new BankListRes[size]);
        }

        @Override
        public BankListRes createFromParcel(Parcel source) {
            BankListRes object = new BankListRes();
            // Each readInt here is a tag that selects which field the next value fills, and the
            // loop ends at -1, which writeToParcel writes last. For example, the ints 44483, 200,
            // -1 set code to 200 and leave every other field at the no-arg constructor's defaults.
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
                        // This pairs with writeTypedArray in writeToParcel, and each element is
                        // rebuilt by SupportBank.CREATOR.
                        object.data = source.createTypedArray(SupportBank.CREATOR);
                        break;
                    case 44483:
                        object.code = source.readInt();
                        break;
                    case 2633:
                        // The flag travels as an int: 1 reads back as true and any other value as
                        // false.
                        object.isPresent = source.readInt() == 1;
                        break;
                }
            }
            return object;
        }

    };

    /**
     * CREATOR starts from this constructor, so any field that is missing from a parcel keeps these
     * defaults and isPresent stays true.
     */
    public BankListRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new SupportBank[0];
    }

    public BankListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new SupportBank[0];
    }

    public BankListRes(boolean isPresent, int flag) {
        int next = flag + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new SupportBank[0];
    }

    /**
     * A null or empty input returns null rather than an empty array. A null element stays null at
     * the same index, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(BankListRes[] array) {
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
        // The loop stops when decoder.l() returns zero or a negative tag, whereas the parcel
        // reader stops only on -1. A tag that no case matches is passed to decoder.k() and the
        // loop moves on to the next tag.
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
                    data = decoder.c(SupportBank.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // The long timestamp goes through d and the other fields through b. Because
        // toDPObjectArray maps an empty array to null, an empty data array is passed here as null.
        return new DPObject("BankListRes").c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", SupportBank.toDPObjectArray(data))
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Every tag written here must match a case in createFromParcel that reads its value with
        // the matching Parcel call: int, long, string or typed array. The -1 at the end is the
        // only terminator that reader accepts.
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
