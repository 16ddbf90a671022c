/*
 * Holds a list of PayDetailMap groups, each a date with its PayDetail entries, plus a hasnext
 * flag, converted between the keyed archive, DPObject and Parcel forms. PayDetailRes carries one
 * of these as its data field. This class hands its array to PayDetailMap's DECODER, CREATOR and
 * toDPObjectArray. The constructors start with a zero-length list and hasnext false.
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

public class PayDetailResult extends BasicModel {

    public static final DecodingFactory<PayDetailResult> DECODER = new DecodingFactory<PayDetailResult>() {
        @Override
        public PayDetailResult[] createArray(int len) {
            return new PayDetailResult[len];
        }

        @Override
        public PayDetailResult createInstance(int type) {
            // Returns a present result only for the one type code checked here. Any other code
            // gives isPresent false.
            return (type == 33) ? new PayDetailResult() : new PayDetailResult(false);
        }
    };

    public static final Parcelable.Creator<PayDetailResult> CREATOR = new Parcelable.Creator<PayDetailResult>() {
        @Override
        public PayDetailResult createFromParcel(Parcel in) {
            // Reads tag/value pairs until -1. Both booleans travel as ints, and only 1 means true.
            PayDetailResult obj = new PayDetailResult();
            while (true) {
                int tag = in.readInt();
                switch (tag) {
                    case -1:
                        return obj;
                    default:
                        break;
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 45228:
                        // Each element is rebuilt by PayDetailMap.CREATOR, which in turn rebuilds
                        // its PayDetail array, so this one call restores the whole nested list.
                        obj.list = in.createTypedArray(PayDetailMap.CREATOR);
                        break;
                    case 26907:
                        obj.hasnext = in.readInt() == 1;
                        break;
                }
            }
        }

        @Override
        public PayDetailResult[] newArray(int size) {
            return new PayDetailResult[size];
        }
    };

    @SerializedName("list")
    public PayDetailMap[] list;

    @SerializedName("hasnext")
    public boolean hasnext;

    public PayDetailResult() {
        this.isPresent = true;
        this.list = new PayDetailMap[0];
        this.hasnext = false;
    }

    public PayDetailResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.list = new PayDetailMap[0];
        this.hasnext = false;
    }

    /**
     * PayDetailRes calls this with false and its incremented flag. The resulting fields are the
     * same as with PayDetailResult(false).
     */
    public PayDetailResult(boolean isPresent, int flag) {
        flag++;
        this.isPresent = isPresent;
        this.list = new PayDetailMap[0];
        this.hasnext = false;
    }

    /**
     * Null or empty input gives null. Null elements keep their index as null.
     */
    public static DPObject[] toDPObjectArray(PayDetailResult[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 26907:
                    this.hasnext = decoder.d();
                    break;
                case 45228:
                    this.list = decoder.c(PayDetailMap.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * The list goes through PayDetailMap.toDPObjectArray, so an empty list is stored as null.
     */
    public DPObject toDPObject() {
        return new DPObject("PayDetailResult")
                .c()
                .b("isPresent", this.isPresent)
                .b("list", PayDetailMap.toDPObjectArray(this.list))
                .b("hasnext", this.hasnext)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(45228);
        out.writeTypedArray(this.list, flags);
        out.writeInt(26907);
        out.writeInt(this.hasnext ? 1 : 0);
        out.writeInt(-1);
    }
}
