/*
 * Wraps a RenderTaskDetail as the data of a response that also carries the isPresent, timestamp,
 * msg and code fields from PaipaiRes, and converts it by Unarchiver decode, DPObject export and
 * Android Parcel. Each path passes the nested data to RenderTaskDetail's matching DECODER,
 * toDPObject or CREATOR, so the payload's field tags are kept in that class. A non-present
 * RenderTaskDetail placeholder fills data until input supplies one.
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

public class RenderTaskDetailRes extends PaipaiRes {
    @SerializedName("data")
    public RenderTaskDetail data;

    /**
     * Gives null for null or empty input; otherwise each element converts in place and null
     * elements stay null.
     */
    public static DPObject[] toDPObjectArray(RenderTaskDetailRes[] responses) {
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
        // Ends at a tag of zero or less; unknown tags reach the default branch, and the data tag
        // decodes the payload with RenderTaskDetail.DECODER.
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
                    this.data = unarchiver.a(RenderTaskDetail.DECODER);
                    break;
                default:
                    unarchiver.k();
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data appears under its key only when its isPresent flag is true; the default
        // placeholder, built with false, is exported as null.
        return (new DPObject("RenderTaskDetailRes")).c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    /**
     * The placeholder built with depth 0 has isPresent false, so until decoding replaces it
     * toDPObject reports no data.
     */
    public RenderTaskDetailRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new RenderTaskDetail(false, 0);
    }

    public RenderTaskDetailRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new RenderTaskDetail(false, 0);
    }

    // depth limits how deep default nested models are created
    public RenderTaskDetailRes(boolean isPresent, int depth) {
        // After the increment, data is created only while depth is below 12: depth 11 becomes 12
        // and leaves data null, and depth 3 becomes 4 and passes 4 to the placeholder.
        ++depth;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = depth < 12 ? new RenderTaskDetail(false, depth) : null;
    }

    public static final Parcelable.Creator<RenderTaskDetailRes> CREATOR = new Parcelable.Creator<RenderTaskDetailRes>() {
        @Override
        public RenderTaskDetailRes[] newArray(int size) {
            return new RenderTaskDetailRes[size];
        }

        @Override
        public RenderTaskDetailRes createFromParcel(Parcel parcel) {
            // Starts from defaults, so the placeholder data stays unless the data tag is read.
            RenderTaskDetailRes res = new RenderTaskDetailRes();

            while(true) {
                int tag;
                do {
                    tag = parcel.readInt();
                    // -1 marks the end written by writeToParcel; other non-positive values are
                    // skipped.
                    if (tag == -1) {
                        return res;
                    }
                } while(tag <= 0);

                switch(tag) {
                    case 2633:
                        res.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        // timestamp is read with readLong to match writeLong; an int read here
                        // would misalign every tag after it.
                        res.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        res.msg = parcel.readString();
                        break;
                    case 44483:
                        res.code = parcel.readInt();
                        break;
                    case 61316:
                        // readParcelable undoes writeParcelable, so the payload's tags are handled
                        // by RenderTaskDetail's writeToParcel and CREATOR.
                        res.data = (RenderTaskDetail)parcel.readParcelable(new SingleClassLoader(RenderTaskDetail.class));
                }
            }
        }
    };
    public static final DecodingFactory<RenderTaskDetailRes> DECODER = new DecodingFactory<RenderTaskDetailRes>() {
        @Override
        public RenderTaskDetailRes[] createArray(int size) {
            return new RenderTaskDetailRes[size];
        }

        @Override
        public RenderTaskDetailRes createInstance(int hash) {
            // A hash of 44405 gives a present default response; any other hash gives one with
            // isPresent false.
            return hash == 44405 ? new RenderTaskDetailRes() : new RenderTaskDetailRes(false);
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
        // The nested payload is written whole with writeParcelable, and createFromParcel reads it
        // back under this tag.
        parcel.writeParcelable(this.data, flags);
        parcel.writeInt(-1);
    }
}
