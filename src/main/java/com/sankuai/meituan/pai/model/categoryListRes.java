/*
 * Wraps a response that inherits msg, code and timestamp from PaipaiRes and adds one
 * PoiCategoryList payload held in data. The same four converters as the sibling models move it
 * between archive, DPObject and Parcel. Each converter hands the payload to PoiCategoryList's
 * DECODER, toDPObject or Parcelable code. A key written before each value pairs reads with writes,
 * and a parcel record ends with -1.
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

public class categoryListRes extends PaipaiRes {

    public static final DecodingFactory<categoryListRes> DECODER = new DecodingFactory<categoryListRes>() {

        @Override
        public categoryListRes[] createArray(int size) {
            return new categoryListRes[size];
        }

        @Override
        public categoryListRes createInstance(int type) {
            // Type 38761 gives a present response; any other type gives one constructed with
            // isPresent false.
            if (type == 38761) {
                return new categoryListRes();
            } else {
                return new categoryListRes(false);
            }
        }
    };
    public static final Parcelable.Creator<categoryListRes> CREATOR = new Parcelable.Creator<categoryListRes>() {

        @Override
        public categoryListRes[] newArray(int size) {
            return new categoryListRes[size];
        }

        @Override
        public categoryListRes createFromParcel(Parcel source) {
            // The default constructor already builds a placeholder data object, which is replaced
            // only if the parcel carries key 61316.
            categoryListRes object = new categoryListRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                case 42880:
                    object.msg = source.readString();
                    break;
                case 10847:
                    // timestamp is a long on both sides: writeLong in writeToParcel and readLong
                    // here.
                    object.timestamp = source.readLong();
                    break;
                case 61316:
                    // Pairs with writeParcelable in writeToParcel, which records the payload's
                    // class before its contents; a null data written there comes back as null.
                    object.data = (PoiCategoryList) source.readParcelable(new SingleClassLoader(PoiCategoryList.class));
                    break;
                case 2633:
                    object.isPresent = source.readInt() == 1;
                    break;
                case 44483:
                    object.code = source.readInt();
                    break;
                }
            }
            return object;
        }
    };
    @SerializedName("data")
    public PoiCategoryList data;

    /**
     * data starts as a PoiCategoryList placeholder with isPresent false at depth 0 rather than
     * null, so toDPObject stores null for it until real data arrives.
     */
    public categoryListRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new PoiCategoryList(false, 0);
    }

    public categoryListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new PoiCategoryList(false, 0);
    }

    public categoryListRes(boolean isPresent, int depth) {
        // For example, depth 10 gives nextDepth 11 and a placeholder, while depth 11 gives
        // nextDepth 12, so data is left null.
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // Nested placeholders are only built up to a fixed depth
        this.data = nextDepth < 12 ? new PoiCategoryList(false, nextDepth) : null;
    }

    /**
     * 
     * Converts an array of categoryListRes to DPObject array.
     * 
     * @param categorylistresArray
     *            an array of categoryListRes.
     * @return a DPObject array.
     */
    public static DPObject[] toDPObjectArray(categoryListRes[] categorylistresArray) {
        // Same rule as the sibling models: null for null or empty input, and null entries stay
        // null at their index.
        DPObject[] dpObjectList = null;
        if (categorylistresArray != null && categorylistresArray.length > 0) {
            dpObjectList = new DPObject[categorylistresArray.length];
            for (int i = 0, size = categorylistresArray.length; i < size; i++) {
                if (categorylistresArray[i] != null) {
                    dpObjectList[i] = categorylistresArray[i].toDPObject();
                } else {
                    dpObjectList[i] = null;
                }
            }
        }
        return dpObjectList;
    }

    /**
     * 
     * Reads this object's fields from an archive.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Stops at a key of zero or less; any key not listed goes to the default branch, and
        // fields not seen keep their constructor defaults.
        while (true) {
            int flags = unarchiver.l();
            if (flags <= 0)
                break;
            switch (flags) {
            case 2633:
                this.isPresent = unarchiver.d();
                break;
            case 42880:
                this.msg = unarchiver.i();
                break;
            case 10847:
                this.timestamp = unarchiver.f();
                break;
            case 61316:
                // The payload is decoded through PoiCategoryList.DECODER, replacing the
                // placeholder made by the constructor.
                this.data = unarchiver.a(PoiCategoryList.DECODER);
                break;
            case 44483:
                this.code = unarchiver.e();
                break;
            default:
                unarchiver.k();
                break;
            }
        }
    }

    /**
     * 
     * Converts this object to a DPObject.
     * 
     * @return a DPObject.
     */
    @Override
    public DPObject toDPObject() {
        // data is stored only when it is non-null and marked present; a placeholder with isPresent
        // false, as the constructors create, is stored as null.
        return new DPObject("categoryListRes").c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    /**
     * 
     * Flatten this object in to a Parcel.
     * 
     * @param outParcel
     *            The Parcel in which the object should be written.
     * @param flags
     *            Additional flags about how the object should be written. May
     *            be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Keys precede values; the write order differs from the case order in createFromParcel,
        // which reads by key.
        outParcel.writeInt(2633);
        outParcel.writeInt(this.isPresent ? 1 : 0);
        outParcel.writeInt(10847);
        outParcel.writeLong(timestamp);
        outParcel.writeInt(42880);
        outParcel.writeString(msg);
        outParcel.writeInt(44483);
        outParcel.writeInt(code);
        outParcel.writeInt(61316);
        // Delegates the payload to writeParcelable with the same flags; a null data is written in
        // a form that readParcelable turns back into null.
        outParcel.writeParcelable(data, flags);
        // Closing sentinel: createFromParcel's loop ends only when it reads this -1.
        outParcel.writeInt(-1);
    }
}
