/*
 * Represents a response holding timestamp, message and code, inherited from PaipaiRes, and one
 * nested Invite payload in data. Reading from a Parcel or an Unarchiver goes tag by tag, and the
 * payload tag defers to Invite's own parcel reader or Invite.DECODER. writeToParcel writes the
 * same tags and types and ends with -1, the sentinel that stops createFromParcel. toDPObject
 * exports the payload only when it is marked present.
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

public class InviteRes extends PaipaiRes {

    public static final Parcelable.Creator<InviteRes> CREATOR = new Parcelable.Creator<InviteRes>() {

        @Override
        public InviteRes createFromParcel(Parcel parcel) {
            // The default instance already holds a non-present Invite, so a parcel lacking the
            // payload tag leaves data non-null.
            InviteRes model = new InviteRes();

            while (true) {
                int what = parcel.readInt();
                switch (what) {
                    case -1:
                        return model;
                    case 2633:
                        model.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        // Read as a long to match writeLong; any width mismatch would shift every
                        // following tag.
                        model.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        model.msg = parcel.readString();
                        break;
                    case 44483:
                        model.code = parcel.readInt();
                        break;
                    case 61316:
                        // Delegates the nested read to Invite's parcel format, loaded via a
                        // SingleClassLoader for Invite.
                        model.data = (Invite) parcel.readParcelable(new SingleClassLoader(Invite.class));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public InviteRes[] newArray(int size) {
            return new InviteRes[size];
        }
    };

    public static final DecodingFactory<InviteRes> DECODER = new DecodingFactory<InviteRes>() {

        @Override
        public InviteRes[] createArray(int size) {
            return new InviteRes[size];
        }

        @Override
        public InviteRes createInstance(int protocol) {
            // Any protocol other than this value yields an instance with isPresent false.
            if (protocol == 61077)
                return new InviteRes();
            else
                return new InviteRes(false);
        }
    };

    @SerializedName("data")
    public Invite data;

    public InviteRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // Defaults to a non-present Invite at depth 0, not null, since toDPObject dereferences
        // data.
        this.data = new Invite(false, 0);
    }

    public InviteRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new Invite(false, 0);
    }

    public InviteRes(boolean isPresent, int depth) {
        // For example, depth 0 gives childDepth 1 and a default Invite built at depth 1; from
        // childDepth 12 upward data is set to null.
        int childDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // default children are only created up to a fixed nesting depth
        this.data = childDepth < 12 ? new Invite(false, childDepth) : null;
    }

    @Override
    public DPObject toDPObject() {
        // A non-present payload is exported as null under the data key instead of as a nested
        // DPObject.
        return new DPObject("InviteRes")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    /**
     * Returns null for null or empty input; otherwise each item is converted in place, with null
     * items left null.
     */
    public static DPObject[] toDPObjectArray(InviteRes[] array) {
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
        // Stops at the first tag that is 0 or negative. The payload tag replaces data with the
        // result of Invite.DECODER, and other tags go to decoder.k().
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
                    this.data = decoder.a(Invite.DECODER);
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
        // The -1 must follow the nested Invite so the outer reader finishes only after the payload
        // has been consumed.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }
}
