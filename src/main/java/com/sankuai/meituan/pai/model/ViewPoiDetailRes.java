/*
 * Holds the response to a store detail request: the status fields inherited from PaipaiRes plus
 * one ViewPoiDetail payload. It is rebuilt from the archive format through DECODER and decode, or
 * from an Android Parcel through CREATOR, and goes back out through toDPObject and writeToParcel.
 * In both the archive and the Parcel each field is tagged by the same integer key, so the readers
 * switch on the key and the order of fields does not matter.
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

/**
 * 门店详情
 */
public class ViewPoiDetailRes extends PaipaiRes {
    @SerializedName("data")
    public ViewPoiDetail data;

    public static final DecodingFactory<ViewPoiDetailRes> DECODER = new DecodingFactory<ViewPoiDetailRes>() {
        @Override
        public ViewPoiDetailRes[] createArray(int size) {
            return new ViewPoiDetailRes[size];
        }

        @Override
        public ViewPoiDetailRes createInstance(int what) {
            // Only the tag 38593 builds a present response; any other tag yields one marked not
            // present.
            switch (what) {
                case 38593:
                    return new ViewPoiDetailRes();
                default:
                    return new ViewPoiDetailRes(false);
            }
        }
    };


    public static final Parcelable.Creator<ViewPoiDetailRes> CREATOR = new Parcelable.Creator<ViewPoiDetailRes>() {
        @Override
        public ViewPoiDetailRes createFromParcel(Parcel in) {
            ViewPoiDetailRes model = new ViewPoiDetailRes();
            // Reads key/value pairs until the -1 terminator that writeToParcel appends; the switch
            // makes the read order independent of the write order.
            while (true) {
                int key = in.readInt();

                if (key == -1) {
                    break;
                }

                switch (key) {
                    case 2633:
                        model.isPresent = in.readInt() == 1;
                        break;
                    case 61316:
                        // The loader passed to readParcelable is built for ViewPoiDetail, the
                        // payload type this key holds.
                        model.data = (ViewPoiDetail) in.readParcelable(new SingleClassLoader(ViewPoiDetail.class));
                        break;
                    case 44483:
                        model.code = in.readInt();
                        break;
                    case 10847:
                        model.timestamp = in.readLong();
                        break;
                    case 42880:
                        model.msg = in.readString();
                        break;
                }
            }
            return model;
        }

        @Override
        public ViewPoiDetailRes[] newArray(int size) {
            return new ViewPoiDetailRes[size];
        }
    };

    /**
     * Starts as present, with empty status fields and a not-present placeholder payload, so data
     * is non-null until a decoder replaces it.
     */
    public ViewPoiDetailRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new ViewPoiDetail(false, 0);
    }

    public ViewPoiDetailRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new ViewPoiDetail(false, 0);
    }

    /**
     * flag is incremented first, then passed on to the payload: 0 becomes 1 and builds
     * ViewPoiDetail(false, 1), while 11 becomes 12 and leaves data null.
     */
    public ViewPoiDetailRes(boolean isPresent, int flag) {
        ++flag;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = flag < 12 ? new ViewPoiDetail(false, flag) : null;
    }

    /**
     * Returns null for a null or empty array; null elements stay null at the same index in the
     * result.
     */
    public static DPObject[] toDPObjectArray(ViewPoiDetailRes[] array) {
        DPObject[] dpo = null;

        if (array != null && array.length > 0) {
            dpo = new DPObject[array.length];

            for (int i = 0; i < array.length; ++i) {
                if (array[i] != null) {
                    dpo[i] = array[i].toDPObject();
                } else {
                    dpo[i] = null;
                }
            }
        }

        return dpo;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash();

            // A key of zero or less ends the object, which leaves any field that was not seen at
            // its constructor default.
            if (key <= 0) {
                return;
            }

            switch (key) {
                case 2633:
                    this.isPresent = decoder.readBoolean();
                    break;
                case 61316:
                    this.data = decoder.readObject(ViewPoiDetail.DECODER);
                    break;
                case 44483:
                    this.code = decoder.readInt();
                    break;
                case 10847:
                    this.timestamp = decoder.readLong();
                    break;
                case 42880:
                    this.msg = decoder.readString();
                    break;
                default:
                    // Members with an unknown key are skipped so the following keys still line up.
                    decoder.skipAny();
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // The payload is written only when data.isPresent is true; otherwise the data member is
        // null.
        return new DPObject("ViewPoiDetailRes")
                .edit()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value follows its key, in an order that does not match CREATOR's switch, which is
        // fine because CREATOR dispatches on the key.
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
        // The -1 terminator is what ends CREATOR's read loop.
        out.writeInt(-1);
    }
}
