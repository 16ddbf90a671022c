/*
 * Wraps one RawPoiSubmittedDetail under the data key and tag, alongside the inherited isPresent,
 * timestamp, msg and code fields. It moves the whole response through the same archive, Parcel and
 * DPObject forms as the detail. The nested detail is delegated to RawPoiSubmittedDetail.DECODER
 * when decoding an archive, and to the detail's own writeToParcel and CREATOR through
 * writeParcelable and readParcelable.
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

public class RawPoiSubmittedResp extends PaipaiRes {
    @SerializedName("data")
    public RawPoiSubmittedDetail data;

    public static final DecodingFactory<RawPoiSubmittedResp> DECODER = new DecodingFactory<RawPoiSubmittedResp>()
    {
        @Override
        public RawPoiSubmittedResp[] createArray(final int length)
        {
            return new RawPoiSubmittedResp[length];
        }

        @Override
        public RawPoiSubmittedResp createInstance(int varId)
        {
            // A varId of 59138 yields a present response. Any other value yields one with
            // isPresent false.
            if (varId == 59138)
                return new RawPoiSubmittedResp();
            return new RawPoiSubmittedResp(false);
        }
    };

    public static final Parcelable.Creator<RawPoiSubmittedResp> CREATOR = new Parcelable.Creator<RawPoiSubmittedResp>()
    {
        @Override
        public RawPoiSubmittedResp[] newArray(int size)
        {
            return new RawPoiSubmittedResp[size];
        }

        @Override
        public RawPoiSubmittedResp createFromParcel(Parcel in)
        {
            // Tags absent from the parcel leave the defaults in place, including the placeholder
            // detail whose isPresent is false.
            RawPoiSubmittedResp rawPoiSubmittedResp = new RawPoiSubmittedResp();
            while (true)
            {
                int i = in.readInt();
                if ((i == -1))
                    return rawPoiSubmittedResp;
                switch (i)
                {
                case 2633:
                    rawPoiSubmittedResp.isPresent = (in.readInt() == 1);
                    break;
                case 10847:
                    rawPoiSubmittedResp.timestamp = in.readLong();
                    break;
                case 42880:
                    rawPoiSubmittedResp.msg = in.readString();
                    break;
                case 44483:
                    rawPoiSubmittedResp.code = in.readInt();
                    break;
                case 61316:
                    // Reads what writeParcelable wrote. A null data on the writing side comes back
                    // as null here.
                    rawPoiSubmittedResp.data = ((RawPoiSubmittedDetail) in.readParcelable(new SingleClassLoader(RawPoiSubmittedDetail.class)));
                    break;
                }
            }

        }

    };

    /**
     * data starts as a detail with isPresent false, so toDPObject emits null for data until
     * decode, a parcel or a caller supplies a present detail.
     */
    public RawPoiSubmittedResp() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new RawPoiSubmittedDetail(false,0);

    }

    public RawPoiSubmittedResp(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new RawPoiSubmittedDetail(false,0);

    }

    public RawPoiSubmittedResp(boolean isPresent, int flags) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // Worked cases: flags 0 gives a placeholder built with 1, and flags 10 gives one built
        // with 11. Flags 11 makes flags + 1 equal 12, which fails the test, so data is null and
        // toDPObject and writeParcelable then receive a null detail.
        this.data = ((flags + 1) < 12 ? new RawPoiSubmittedDetail(false,(flags + 1)) : null);
    }

    /**
     * Same contract as RawPoiSubmittedDetail.toDPObjectArray: null or empty input returns null,
     * and null elements stay null at their positions.
     */
    public static DPObject[] toDPObjectArray(RawPoiSubmittedResp[] array) {
        DPObject dps[];
        if (array != null && array.length > 0) {
            dps = new DPObject[array.length];
            for (int i = 0, n = array.length; i < n; i++) {
                if (array[i] != null) {
                    dps[i] = array[i].toDPObject();
                } else {
                    dps[i] = null;
                }
            }
        } else {
            dps = null;
        }
        return dps;
    }

    @Override
    public void decode(Unarchiver unarchiver)
            throws ArchiveException
    {
        while (true)
        {
            int i = unarchiver.l();
            if (i <= 0)
                return;
            switch (i)
            {
            default:
                unarchiver.k();
                break;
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
                // Replaces the placeholder with an instance created through
                // RawPoiSubmittedDetail.DECODER.
                this.data = unarchiver.a(RawPoiSubmittedDetail.DECODER);
                break;
            }
        }

    }

    @Override
    public DPObject toDPObject()
    {
        // data is included only when it exists and is marked present. Otherwise the key receives
        // null.
        return new DPObject("RawPoiSubmittedResp").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        // writeParcelable records the detail's class before its fields, which readParcelable in
        // CREATOR needs to recreate it.
        parcel.writeParcelable(this.data, flags);
        // end-of-fields marker
        parcel.writeInt(-1);
    }
}
