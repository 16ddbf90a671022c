/*
 * Carries a response of timestamp, message and integer code, fields inherited from PaipaiRes, plus
 * one nested InviteRankInfo payload in data. Parcel and Unarchiver reading both dispatch on
 * per-field integer tags. The payload is handed to InviteRankInfo's own parcel reader or DECODER,
 * so nested fields are decoded by the child class. writeToParcel mirrors the parcel reader tag for
 * tag and closes with -1.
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

public class InviteRankRes extends PaipaiRes {

    public static final Parcelable.Creator<InviteRankRes> CREATOR = new Parcelable.Creator<InviteRankRes>() {

        @Override
        public InviteRankRes createFromParcel(Parcel parcel) {
            // Begins from the default, whose data is a non-present InviteRankInfo, so data keeps
            // that child when the payload tag is missing.
            InviteRankRes model = new InviteRankRes();

            while (true) {
                int what = parcel.readInt();
                switch (what) {
                    case -1:
                        return model;
                    case 2633:
                        model.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        // timestamp is a long and is read with readLong to match writeLong;
                        // reading a different width would misalign every later tag.
                        model.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        model.msg = parcel.readString();
                        break;
                    case 44483:
                        model.code = parcel.readInt();
                        break;
                    case 61316:
                        // The payload is rebuilt through InviteRankInfo's own parcel format,
                        // loaded via a SingleClassLoader for that class.
                        model.data = (InviteRankInfo) parcel.readParcelable(new SingleClassLoader(InviteRankInfo.class));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public InviteRankRes[] newArray(int size) {
            return new InviteRankRes[size];
        }
    };

    public static final DecodingFactory<InviteRankRes> DECODER = new DecodingFactory<InviteRankRes>() {

        @Override
        public InviteRankRes[] createArray(int size) {
            return new InviteRankRes[size];
        }

        @Override
        public InviteRankRes createInstance(int protocol) {
            // Only this protocol value yields a present response; any other gives isPresent false
            // with the same defaults.
            if (protocol == 11506)
                return new InviteRankRes();
            else
                return new InviteRankRes(false);
        }
    };

    @SerializedName("data")
    public InviteRankInfo data;

    public InviteRankRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data starts as a non-present child at depth 0 rather than null; toDPObject reads
        // data.isPresent directly.
        this.data = new InviteRankInfo(false, 0);
    }

    public InviteRankRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new InviteRankInfo(false, 0);
    }

    public InviteRankRes(boolean isPresent, int depth) {
        // childDepth is the depth handed to the nested default, e.g. depth 10 gives 11 and a
        // child, while depth 11 gives 12 and data is null.
        int childDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // default children are only created up to a fixed nesting depth
        this.data = childDepth < 12 ? new InviteRankInfo(false, childDepth) : null;
    }

    @Override
    public DPObject toDPObject() {
        // The payload is exported as its own DPObject only when data.isPresent is true; otherwise
        // the data key receives null.
        return new DPObject("InviteRankRes")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    /**
     * Same rule as the other models: null or empty input returns null, and null items map to null
     * entries.
     */
    public static DPObject[] toDPObjectArray(InviteRankRes[] array) {
        if (array != null && array.length > 0) {
            DPObject[] result = new DPObject[array.length];
            int length = array.length;

            for (int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int id;
        // Tags 0 or below end the loop. The payload tag replaces data with whatever
        // InviteRankInfo.DECODER produces, and any unknown tag goes to decoder.k().
        while ((id = decoder.l()) > 0)
            switch (id) {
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
                    this.data = decoder.a(InviteRankInfo.DECODER);
                    break;
                default:
                    decoder.k();
            }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(this.timestamp);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(61316);
        // The nested model is written with the caller's flags, and the -1 after it closes this
        // outer object's read loop.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }
}
