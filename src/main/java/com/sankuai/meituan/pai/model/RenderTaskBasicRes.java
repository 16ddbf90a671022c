/*
 * Wraps a RenderTaskBasic as the data of a response whose isPresent, timestamp, msg and code
 * fields come from PaipaiRes, and converts the whole response along the same three paths as its
 * payload: Unarchiver decode, DPObject export and Android Parcel. Decoding and parceling hand the
 * nested data to RenderTaskBasic's DECODER and CREATOR, so the payload's own tags live in that
 * class. Until input replaces it, data holds a RenderTaskBasic placeholder whose isPresent is
 * false.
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

public class RenderTaskBasicRes extends PaipaiRes {
    @SerializedName("data")
    public RenderTaskBasic data;

    /**
     * Null or empty input yields null; null entries stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(RenderTaskBasicRes[] responses) {
        DPObject[] objects = null;
        if (responses != null && responses.length > 0) {
            objects = new DPObject[responses.length];
            int length = responses.length;

            for(int i = 0; i < length; ++i) {
                if (responses[i] != null) {
                    objects[i] = responses[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }

        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Stops at a zero or negative tag; unknown tags go to the default branch, and the data tag
        // passes the nested payload to RenderTaskBasic.DECODER.
        while(true) {
            int tag = unarchiver.l();
            if (tag <= 0) {
                return;
            }

            switch(tag) {
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 10847:
                    this.timestamp = unarchiver.f();
                    break;
                case 42880:
                    this.msg = unarchiver.i();
                    break;
                case 44483:
                    this.code = unarchiver.e();
                    break;
                case 61316:
                    this.data = unarchiver.a(RenderTaskBasic.DECODER);
                    break;
                default:
                    unarchiver.k();
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data is exported only when its isPresent flag is true, so the default placeholder built
        // with false ends up as null under the data key.
        return (new DPObject("RenderTaskBasicRes")).c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    /**
     * data starts as a non-present RenderTaskBasic built with depth 0, so toDPObject writes null
     * for it until decoding supplies a present one.
     */
    public RenderTaskBasicRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new RenderTaskBasic(false, 0);
    }

    public RenderTaskBasicRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new RenderTaskBasic(false, 0);
    }

    // depth limits how deep default nested models are created
    public RenderTaskBasicRes(boolean isPresent, int depth) {
        // After the increment, data is built only while depth is below 12: a call with depth 11
        // becomes 12 and leaves data null, while depth 0 becomes 1 and builds a placeholder given
        // depth 1.
        ++depth;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = depth < 12 ? new RenderTaskBasic(false, depth) : null;
    }

    public static final Parcelable.Creator<RenderTaskBasicRes> CREATOR = new Parcelable.Creator<RenderTaskBasicRes>() {
        @Override
        public RenderTaskBasicRes[] newArray(int size) {
            return new RenderTaskBasicRes[size];
        }

        @Override
        public RenderTaskBasicRes createFromParcel(Parcel parcel) {
            // Starts from defaults, so the placeholder data remains unless the data tag appears in
            // the parcel.
            RenderTaskBasicRes res = new RenderTaskBasicRes();

            while(true) {
                int tag;
                do {
                    tag = parcel.readInt();
                    // -1 is the end marker writeToParcel writes last; other non-positive values
                    // are skipped.
                    if (tag == -1) {
                        return res;
                    }
                } while(tag <= 0);

                switch(tag) {
                    case 2633:
                        res.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        // timestamp pairs readLong with writeLong; reading it as an int would
                        // shift every later tag out of place.
                        res.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        res.msg = parcel.readString();
                        break;
                    case 44483:
                        res.code = parcel.readInt();
                        break;
                    case 61316:
                        // readParcelable reads back what writeParcelable wrote, so
                        // RenderTaskBasic's own writeToParcel and CREATOR handle the payload's
                        // tagged fields.
                        res.data = (RenderTaskBasic)parcel.readParcelable(new SingleClassLoader(RenderTaskBasic.class));
                }
            }
        }
    };
    public static final DecodingFactory<RenderTaskBasicRes> DECODER = new DecodingFactory<RenderTaskBasicRes>() {
        @Override
        public RenderTaskBasicRes[] createArray(int size) {
            return new RenderTaskBasicRes[size];
        }

        @Override
        public RenderTaskBasicRes createInstance(int hash) {
            // A hash of 56335 gives a present default response; any other hash gives one with
            // isPresent false.
            return hash == 56335 ? new RenderTaskBasicRes() : new RenderTaskBasicRes(false);
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        // The payload is nested through writeParcelable, which createFromParcel reads back under
        // the same tag.
        parcel.writeParcelable(this.data, flags);
        parcel.writeInt(-1);
    }
}
