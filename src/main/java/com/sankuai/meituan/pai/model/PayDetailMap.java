/*
 * Groups PayDetail entries under one date: a date string plus a PayDetail array, converted between
 * the keyed archive, DPObject and Parcel forms the same way PayDetail is. The nested array is
 * handled by PayDetail's own members: CREATOR for parcels, DECODER for the archive and
 * toDPObjectArray for DPObject. The constructors start with a zero-length array and "", so a
 * missing key leaves an empty array rather than null.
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

public class PayDetailMap extends BasicModel {

    public static final DecodingFactory<PayDetailMap> DECODER = new DecodingFactory<PayDetailMap>() {
        @Override
        public PayDetailMap[] createArray(int len) {
            return new PayDetailMap[len];
        }

        @Override
        public PayDetailMap createInstance(int type) {
            // Returns a present map only for the one type code checked here. Any other code gives
            // isPresent false.
            return (type == 44315) ? new PayDetailMap() : new PayDetailMap(false);
        }
    };

    public static final Parcelable.Creator<PayDetailMap> CREATOR = new Parcelable.Creator<PayDetailMap>() {
        @Override
        public PayDetailMap createFromParcel(Parcel in) {
            // Reads tag/value pairs until -1. The array case reads a whole typed array in one
            // step, so it must stay paired with writeTypedArray in writeToParcel.
            PayDetailMap obj = new PayDetailMap();
            while (true) {
                int tag = in.readInt();
                switch (tag) {
                    case -1:
                        return obj;
                    default:
                        break;
                    case 61312:
                        obj.date = in.readString();
                        break;
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 44021:
                        // createTypedArray rebuilds each element through PayDetail.CREATOR. A null
                        // array written by writeTypedArray comes back as null here and replaces
                        // the empty default.
                        obj.payDetails = in.createTypedArray(PayDetail.CREATOR);
                        break;
                }
            }
        }

        @Override
        public PayDetailMap[] newArray(int size) {
            return new PayDetailMap[size];
        }
    };

    @SerializedName("payDetails")
    public PayDetail[] payDetails;

    @SerializedName("date")
    public String date;

    public PayDetailMap() {
        this.isPresent = true;
        this.payDetails = new PayDetail[0];
        this.date = "";
    }

    public PayDetailMap(boolean isPresent) {
        this.isPresent = isPresent;
        this.payDetails = new PayDetail[0];
        this.date = "";
    }

    public PayDetailMap(boolean isPresent, int flag) {
        flag++;
        this.isPresent = isPresent;
        this.payDetails = new PayDetail[0];
        this.date = "";
    }

    /**
     * Null or empty input gives null. Null elements stay null at their index.
     */
    public static DPObject[] toDPObjectArray(PayDetailMap[] array) {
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
                case 44021:
                    this.payDetails = decoder.c(PayDetail.DECODER);
                    break;
                case 61312:
                    this.date = decoder.i();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * The array goes through PayDetail.toDPObjectArray, so an empty payDetails array is stored as
     * null, not as an empty array.
     */
    public DPObject toDPObject() {
        return new DPObject("PayDetailMap")
                .c()
                .b("isPresent", this.isPresent)
                .b("payDetails", PayDetail.toDPObjectArray(this.payDetails))
                .b("date", this.date)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(44021);
        out.writeTypedArray(this.payDetails, flags);
        out.writeInt(61312);
        out.writeString(this.date);
        out.writeInt(-1);
    }
}
