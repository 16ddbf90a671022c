/*
 * Wraps a detail response: the isPresent, timestamp, msg and code fields, which are assigned here
 * but declared in PaipaiRes, plus a data field holding one PayDetailResult. It converts between
 * keyed archive, DPObject and Parcel forms. The nested result moves as a whole, through
 * PayDetailResult.DECODER for the archive, its toDPObject for DPObject, and
 * readParcelable/writeParcelable for parcels.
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

public class PayDetailRes extends PaipaiRes {

    public static final DecodingFactory<PayDetailRes> DECODER = new DecodingFactory<PayDetailRes>() {
        @Override
        public PayDetailRes[] createArray(int len) {
            return new PayDetailRes[len];
        }

        @Override
        public PayDetailRes createInstance(int type) {
            // Returns a present response only for the one type code checked here. Any other code
            // gives isPresent false.
            return (type == 45151) ? new PayDetailRes() : new PayDetailRes(false);
        }
    };

    public static final Parcelable.Creator<PayDetailRes> CREATOR = new Parcelable.Creator<PayDetailRes>() {
        @Override
        public PayDetailRes createFromParcel(Parcel in) {
            // Reads tags until -1. timestamp is read as a long, so writeToParcel must write it
            // with writeLong to keep the stream aligned.
            PayDetailRes obj = new PayDetailRes();
            while (true) {
                int tag = in.readInt();
                switch (tag) {
                    case -1:
                        return obj;
                    default:
                        break;
                    case 10847:
                        obj.timestamp = in.readLong();
                        break;
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 61316:
                        // Pairs with writeParcelable in writeToParcel, which records the object's
                        // class before its contents. The loader passed here is what readParcelable
                        // uses to resolve that class.
                        obj.data = (PayDetailResult) in.readParcelable(new SingleClassLoader(PayDetailResult.class));
                        break;
                    case 42880:
                        obj.msg = in.readString();
                        break;
                    case 44483:
                        obj.code = in.readInt();
                        break;
                }
            }
        }

        @Override
        public PayDetailRes[] newArray(int size) {
            return new PayDetailRes[size];
        }
    };

    @SerializedName("data")
    public PayDetailResult data;

    /**
     * data starts as a PayDetailResult with isPresent false, so toDPObject leaves it out until
     * decode or the parcel supplies a present one.
     */
    public PayDetailRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PayDetailResult(false, 0);
    }

    public PayDetailRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PayDetailResult(false, 0);
    }

    /**
     * The flag is incremented first, and the new value decides data. A value below 12 builds
     * PayDetailResult(false, flag), and 12 or more leaves data null. For example, flag 0 becomes 1
     * and gives a nested result, while flag 11 becomes 12 and gives null.
     */
    public PayDetailRes(boolean isPresent, int flag) {
        flag++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        PayDetailResult payDetailResult;
        if (flag < 12) {
            payDetailResult = new PayDetailResult(false, flag);
        } else {
            payDetailResult = null;
        }
        this.data = payDetailResult;
    }

    public static DPObject[] toDPObjectArray(PayDetailRes[] array) {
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
                    this.data = decoder.a(PayDetailResult.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        return new DPObject("PayDetailRes")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        out.writeParcelable(this.data, flags);
        out.writeInt(-1);
    }
}
