/*
 * Holds a response whose only own field is an address string, beside the status fields isPresent,
 * timestamp, msg and code that it inherits rather than declares. Gson fills it through the
 * @SerializedName key, decode(Unarchiver) fills it from a keyed archive stream, and writeToParcel
 * with CREATOR carries it across an Android Parcel as key/value pairs closed by -1. toDPObject
 * turns one object into a DPObject, and toDPObjectArray does the same for an array. Each field
 * uses the same integer key in decode, writeToParcel and createFromParcel, so a key change must be
 * made in all three.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class GetAddressByLngLatRes extends PaipaiRes {

    @SerializedName("address")
    public String address;

    /**
     * createInstance builds the empty object that decode then fills: type 3559 gives isPresent
     * true, and any other type, for example 0, gives isPresent false with the same empty defaults.
     */
    public static final DecodingFactory<GetAddressByLngLatRes> DECODER = new DecodingFactory<GetAddressByLngLatRes>() {
        public GetAddressByLngLatRes[] createArray(int size) {
            return new GetAddressByLngLatRes[size];
        }

        public GetAddressByLngLatRes createInstance(int type) {
            if (type == 3559) {
                return new GetAddressByLngLatRes();
            }
            return new GetAddressByLngLatRes(false);
        }
    };
    public static final Parcelable.Creator<GetAddressByLngLatRes> CREATOR = new Parcelable.Creator<GetAddressByLngLatRes>() {
        public GetAddressByLngLatRes createFromParcel(Parcel p) {
            // Starting from the no-argument constructor means a field whose key never appears in
            // the parcel keeps its default, such as address staying "".
            GetAddressByLngLatRes obj = new GetAddressByLngLatRes();
            while (true) {
                int i = p.readInt();
                // -1 closes the record, and writeToParcel always writes it last, so reading stops
                // exactly after this object's fields.
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = p.readInt() == 1;
                } else if (i == 8291) {
                    obj.address = p.readString();
                } else if (i == 10847) {
                    obj.timestamp = p.readLong();
                } else if (i == 42880) {
                    obj.msg = p.readString();
                } else if (i == 44483) {
                    obj.code = p.readInt();
                }
            }
        }

        public GetAddressByLngLatRes[] newArray(int size) {
            return new GetAddressByLngLatRes[size];
        }
    };

    /**
     * Strings start as "" and numbers as 0, not null, and a plainly constructed object counts as
     * present.
     */
    public GetAddressByLngLatRes() {
        this.isPresent = true;
        this.address = "";
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
    }

    public GetAddressByLngLatRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.address = "";
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
    }

    public GetAddressByLngLatRes(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.address = "";
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
    }

    /**
     * Null or zero-length input gives null, not an empty array. A null element stays null at its
     * index, so [r, null] becomes [r.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(GetAddressByLngLatRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objs = new DPObject[array.length];
        for (int i = 0; i < objs.length; i++) {
            if (array[i] != null) {
                objs[i] = array[i].toDPObject();
            } else {
                objs[i] = null;
            }
        }
        return objs;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // The loop runs while this value is positive and returns on zero or below. Each
            // positive value picks the field to set, and a value with no case goes to decoder.k().
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 8291:
                        this.address = decoder.i();
                        break;
                    case 10847:
                        this.timestamp = decoder.f();
                        break;
                    case 42880:
                        this.msg = decoder.i();
                        break;
                    case 44483:
                        this.code = decoder.e();
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("GetAddressByLngLatRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("address", this.address).a();
    }

    /**
     * Each field is written as its key and then its value, with booleans as int 1 or 0 and
     * timestamp as a long. createFromParcel must read the same type after each key for the pairs
     * to stay aligned.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(8291);
        out.writeString(this.address);
        out.writeInt(-1);
    }
}
