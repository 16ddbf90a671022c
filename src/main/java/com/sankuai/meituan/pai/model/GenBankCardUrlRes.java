/*
 * Holds a response made of a present flag, timestamp, message, code and a nested GenBankCardUrl
 * payload, and moves it between three forms. The forms are the archive stream read by decode, an
 * Android Parcel written by writeToParcel and read back through CREATOR, and a DPObject built by
 * toDPObject. DECODER only creates the instance; decode then fills it member by member. Every
 * constructor starts from zero or empty values, so any field missing from the input keeps its
 * default.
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

public class GenBankCardUrlRes extends PaipaiRes {

    /**
     * Supplies arrays and blank instances to the archive reader, which then calls decode on the
     * instance to fill its fields.
     */
    public static final DecodingFactory<GenBankCardUrlRes> DECODER = new DecodingFactory<GenBankCardUrlRes>() {

        @Override
        public GenBankCardUrlRes[] createArray(int size) {
            return new GenBankCardUrlRes[size];
        }

        @Override
        public GenBankCardUrlRes createInstance(int type) {
            // Only the one matching type code yields an instance marked present; any other code
            // gives an instance with isPresent false, so a mismatched record can be told apart
            // from a real one.
            if (type == 0x3D1D) {
                return new GenBankCardUrlRes();
            }
            return new GenBankCardUrlRes(false);
        }
    };

    public static final Parcelable.Creator<GenBankCardUrlRes> CREATOR = new Parcelable.Creator<GenBankCardUrlRes>() {

        @Override
        public GenBankCardUrlRes[] newArray(int size) {
            return new GenBankCardUrlRes[size];
        }

        @Override
        public GenBankCardUrlRes createFromParcel(Parcel source) {
            // Starts from the default instance, so a tag absent from the parcel leaves that field
            // at its default.
            GenBankCardUrlRes obj = new GenBankCardUrlRes();
            // Reads tag/value pairs until the -1 end marker that writeToParcel appends; the tags
            // and value types here must stay in step with writeToParcel, because a tag with no
            // case reads no value.
            while (true) {
                int flag = source.readInt();
                if (flag == -1) {
                    break;
                }
                switch (flag) {
                    case 0xEF84:
                        // The payload is read with a class loader built for GenBankCardUrl.
                        obj.data = source.readParcelable(new SingleClassLoader(GenBankCardUrl.class));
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
    public GenBankCardUrl data;

    public GenBankCardUrlRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The payload is built at depth 0, so its own nested models start counting depth from the
        // top.
        this.data = new GenBankCardUrl(false, 0);
    }

    public GenBankCardUrlRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new GenBankCardUrl(false, 0);
    }

    // Nested models are only created up to a fixed nesting depth.
    public GenBankCardUrlRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // With depth 10, nextDepth is 11 and a payload is built; with depth 11, nextDepth is 12
        // and data is left null.
        this.data = nextDepth < 12 ? new GenBankCardUrl(false, nextDepth) : null;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // A hash of zero or less ends this object; because each member is matched by its hash,
            // members may arrive in any order.
            int i = decoder.readMemberHash();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 0xEF84:
                    // Replaces the default payload with one built through GenBankCardUrl.DECODER.
                    this.data = decoder.readObject(GenBankCardUrl.DECODER);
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
                    // Members with no case are skipped so the reader stays positioned at the next
                    // member hash.
                    decoder.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each field as a tag followed by its value, closed by -1; the reader matches on
        // tags, so order is free, but the tags and value types must match createFromParcel.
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

    public static DPObject[] toDPObjects(GenBankCardUrlRes[] resList) {
        // Null or empty input gives null rather than an empty array.
        if (resList == null || resList.length <= 0) {
            return null;
        }
        DPObject[] result = new DPObject[resList.length];
        int i = 0;
        for (GenBankCardUrlRes res : resList) {
            // Null entries stay null at the same index, so {a, null} becomes {a.toDPObject(),
            // null}.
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
        // The payload is stored only when its isPresent flag is set; otherwise the data entry is a
        // null object.
        DPObject.Editor b = new DPObject("GenBankCardUrlRes").edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code)
                .putObject("data", this.data.isPresent ? this.data.toDPObject() : null);
        return b.build();
    }
}
