/*
 * Wraps a GenCertificationUrl payload in a response carrying a present flag, timestamp, message
 * and code. DECODER creates an instance that decode fills from the archive stream, writeToParcel
 * and CREATOR carry it across an Android Parcel as tag/value pairs ended by -1, and toDPObject
 * turns it into a DPObject. Constructors set empty defaults and build an empty payload, so fields
 * missing from any input stay at those defaults.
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

public class GenCertificationUrlRes extends PaipaiRes {

    /**
     * Gives the archive reader arrays and blank instances; decode fills them afterward.
     */
    public static final DecodingFactory<GenCertificationUrlRes> DECODER = new DecodingFactory<GenCertificationUrlRes>() {

        @Override
        public GenCertificationUrlRes[] createArray(int size) {
            return new GenCertificationUrlRes[size];
        }

        @Override
        public GenCertificationUrlRes createInstance(int type) {
            // A matching type code yields a present instance, while any other code yields one with
            // isPresent false.
            if (type == 0xe104) {
                return new GenCertificationUrlRes();
            }
            return new GenCertificationUrlRes(false);
        }
    };

    public static final Parcelable.Creator<GenCertificationUrlRes> CREATOR = new Parcelable.Creator<GenCertificationUrlRes>() {

        @Override
        public GenCertificationUrlRes[] newArray(int size) {
            return new GenCertificationUrlRes[size];
        }

        @Override
        public GenCertificationUrlRes createFromParcel(Parcel source) {
            // Begins from the default instance, which already holds an empty payload, so a parcel
            // without the payload tag still leaves data non-null.
            GenCertificationUrlRes obj = new GenCertificationUrlRes();
            // Reads until the -1 marker; the tags and value types must match writeToParcel one for
            // one, since a tag with no case reads no value.
            while (true) {
                int flag = source.readInt();
                if (flag == -1) {
                    break;
                }
                switch (flag) {
                    case 0xEF84:
                        // Reads the payload using a class loader built for GenCertificationUrl.
                        obj.data = source.readParcelable(new SingleClassLoader(GenCertificationUrl.class));
                        break;
                    case 0xA780:
                        obj.msg = source.readString();
                        break;
                    case 0x2A5F:
                        obj.timestamp = source.readLong();
                        break;
                    case 0xADC3:
                        obj.code = source.readInt();
                        break;
                    case 0xA49:
                        obj.isPresent = source.readInt() == 1;
                        break;
                }
            }
            return obj;
        }
    };
    @SerializedName("data")
    public GenCertificationUrl data;

    public GenCertificationUrlRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The payload gets depth 0, the start of the nesting count.
        this.data = new GenCertificationUrl(false, 0);
    }

    public GenCertificationUrlRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new GenCertificationUrl(false, 0);
    }

    // Nested models are only created up to a fixed nesting depth.
    public GenCertificationUrlRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // With depth 10, nextDepth is 11 and a payload is built; with depth 11, nextDepth is 12
        // and data is left null.
        this.data = nextDepth < 12 ? new GenCertificationUrl(false, nextDepth) : null;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // A hash of zero or less ends the object; members are matched by hash, so their order
            // in the stream is free.
            int i = decoder.readMemberHash();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 0xEF84:
                    // The payload is built through GenCertificationUrl.DECODER, which marks it
                    // present only for its own type code.
                    this.data = decoder.readObject(GenCertificationUrl.DECODER);
                    break;
                case 0xA780:
                    this.msg = decoder.readString();
                    break;
                case 0x2A5F:
                    this.timestamp = decoder.readLong();
                    break;
                case 0xADC3:
                    this.code = decoder.readInt();
                    break;
                case 0xA49:
                    this.isPresent = decoder.readBoolean();
                    break;
                default:
                    // Skips members with no case so decoding continues at the next member.
                    decoder.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fixed order of tag then value, closed by -1; the tags and value types must match those
        // in createFromParcel.
        dest.writeInt(0xA49);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(0x2A5F);
        dest.writeLong(this.timestamp);
        dest.writeInt(0xA780);
        dest.writeString(this.msg);
        dest.writeInt(0xADC3);
        dest.writeInt(this.code);
        dest.writeInt(0xEF84);
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }

    public static DPObject[] toDPObjects(GenCertificationUrlRes[] resList) {
        // Null or empty input gives null, not an empty array.
        if (resList == null || resList.length <= 0) {
            return null;
        }
        DPObject[] result = new DPObject[resList.length];
        int i = 0;
        // Keeps indexes aligned: a null element yields null in the same slot.
        for (GenCertificationUrlRes res : resList) {
            if (res != null)
                result[i] = res.toDPObject();
            else
                result[i] = null;
            i++;
        }
        return result;
    }

    @Override
    public DPObject toDPObject() {
        // The payload goes in only when its isPresent flag is set; otherwise data is stored as a
        // null object.
        DPObject.Editor b = new DPObject("GenCertificationUrlRes").edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code)
                .putObject("data", this.data.isPresent ? this.data.toDPObject() : null);
        return b.build();
    }
}
