/*
 * Response model that declares no fields of its own. It moves the inherited isPresent, timestamp,
 * msg and code between an Unarchiver stream (DECODER plus decode), a Parcel (CREATOR and
 * writeToParcel) and a DPObject. It uses the same tags as DupListRes and ExperienceSumRes for
 * those four values: 2633, 10847, 42880 and 44483.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ExchangeRes extends PaipaiRes {
    public static final DecodingFactory<ExchangeRes> DECODER = new DecodingFactory<ExchangeRes>() {
        @Override
        public ExchangeRes[] createArray(int i) {
            return new ExchangeRes[i];
        }

        @Override
        public ExchangeRes createInstance(int i) {
            // Only 31123 yields isPresent true; any other value yields an instance with isPresent
            // false and the same zero and empty values.
            return i == 31123 ? new ExchangeRes() : new ExchangeRes(false);
        }
    };
    public static final Parcelable.Creator<ExchangeRes> CREATOR = new Parcelable.Creator<ExchangeRes>() {
        @Override
        public ExchangeRes[] newArray(int i) {
            return new ExchangeRes[i];
        }

        @Override
        public ExchangeRes createFromParcel(Parcel parcel) {
            // Fields whose tags are missing keep the defaults from the no-argument constructor:
            // timestamp 0, msg "" and code 0.
            ExchangeRes exchangeRes = new ExchangeRes();
            while (true) {
                int tag = parcel.readInt();
                // -1 marks the end, as written last by writeToParcel; without it the loop keeps
                // reading.
                if (tag == -1) {
                    return exchangeRes;
                }
                switch (tag) {
                    case 2633:
                        exchangeRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        exchangeRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        exchangeRes.msg = parcel.readString();
                        break;
                    case 44483:
                        exchangeRes.code = parcel.readInt();
                        break;
                }
            }
        }
    };

    public static DPObject[] toDPObjectArray(ExchangeRes[] ress) {
        // Null and zero-length arrays give null, not an empty array. Null entries are kept as null
        // at their position.
        if (ress == null || ress.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[ress.length];
        for (int i = 0; i < ress.length; i++) {
            if (ress[i] != null) {
                objects[i] = ress[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int tag = unarchiver.l();
            // A non-positive tag ends decoding. Unlisted tags go to the default branch, so the
            // loop continues past them.
            if (tag > 0) {
                switch (tag) {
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
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Defaults: present, timestamp 0, msg "" and code 0, so msg is never null until a decoder
     * assigns it.
     */
    public ExchangeRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
    }

    public ExchangeRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
    }

    public ExchangeRes(boolean isPresent, int i) {
        int depth = i + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
    }

    @Override
    public DPObject toDPObject() {
        // The keys match the inherited field names. timestamp goes through a different builder
        // call from the other three values.
        return new DPObject("ExchangeRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each value is preceded by the tag createFromParcel matches on, and the sequence ends
        // with -1.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(-1);
    }
}
