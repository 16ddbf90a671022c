/*
 * Carries a response with the inherited status fields isPresent, timestamp, msg and code and one
 * nested NonSubmit object, and converts it between archive, DPObject and Parcel forms. Every field
 * travels as an integer key followed by its value: decode and createFromParcel switch on the key,
 * and writeToParcel emits the keys and ends with -1. The nested object is decoded through
 * NonSubmit.DECODER, parcelled with writeParcelable and readParcelable, and included in the
 * DPObject only when its own isPresent flag is true.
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

public class NonSubmitRes extends PaipaiRes {
    /**
     * createInstance returns a present default only for the argument 57897; any other argument
     * gives isPresent false.
     */
    public static final DecodingFactory<NonSubmitRes> DECODER = new DecodingFactory<NonSubmitRes>() {
        @Override
        public NonSubmitRes[] createArray(int n) {
            return new NonSubmitRes[n];
        }

        @Override
        public NonSubmitRes createInstance(int n) {
            if (n == 57897) {
                return new NonSubmitRes();
            }
            return new NonSubmitRes(false);
        }
    };
    public static final Parcelable.Creator<NonSubmitRes> CREATOR;
    @SerializedName("data")
    public NonSubmit data;

    static {
        CREATOR = new Parcelable.Creator<NonSubmitRes>() {
            @Override
            public NonSubmitRes createFromParcel(final Parcel parcel) {
                // Starts from present defaults, so missing keys keep those values; pairs are read
                // until -1 in any order.
                final NonSubmitRes nonSubmitRes = new NonSubmitRes();
                while (true) {
                    final int key = parcel.readInt();
                    if (key == -1) {
                        break;
                    }
                    switch (key) {
                        case 2633: {
                            nonSubmitRes.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 61316: {
                            // The loader passed to readParcelable is the one used to resolve the
                            // stored NonSubmit class.
                            nonSubmitRes.data = (NonSubmit) parcel.readParcelable(new SingleClassLoader(NonSubmit.class));
                            continue;
                        }
                        case 44483: {
                            nonSubmitRes.code = parcel.readInt();
                            continue;
                        }
                        case 42880: {
                            nonSubmitRes.msg = parcel.readString();
                            continue;
                        }
                        case 10847: {
                            nonSubmitRes.timestamp = parcel.readLong();
                            continue;
                        }
                    }
                }
                return nonSubmitRes;
            }

            @Override
            public NonSubmitRes[] newArray(final int n) {
                return new NonSubmitRes[n];
            }
        };
    }

    public NonSubmitRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // Depth 0 is passed to the nested default, which starts the nesting count used by the
        // two-argument constructors.
        this.data = new NonSubmit(false, 0);
    }

    public NonSubmitRes(final boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new NonSubmit(false, 0);
    }

    /**
     * depth = n + 1 is passed to the nested NonSubmit, and from 12 on data is null instead, which
     * stops nested defaults from being built without limit. For example n = 5 gives
     * NonSubmit(false, 6); n = 11 gives depth 12 and data = null.
     */
    public NonSubmitRes(final boolean isPresent, final int n) {
        final int depth = n + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        NonSubmit data;
        if (depth < 12) {
            data = new NonSubmit(false, depth);
        } else {
            data = null;
        }
        this.data = data;
    }

    /**
     * Null or empty input gives null; otherwise the output is index-aligned with the input, nulls
     * included.
     */
    public static DPObject[] toDPObjectArray(final NonSubmitRes[] array) {
        DPObject[] objects;
        if (array != null && array.length > 0) {
            objects = new DPObject[array.length];
            for (int length = array.length, i = 0; i < length; ++i) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        } else {
            objects = null;
        }
        return objects;
    }

    @Override
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            final int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    default: {
                        unarchiver.k();
                        continue;
                    }
                    case 2633: {
                        this.isPresent = unarchiver.d();
                        continue;
                    }
                    case 61316: {
                        // The decoded object replaces the not-present default set by the
                        // constructor.
                        this.data = unarchiver.a(NonSubmit.DECODER);
                        continue;
                    }
                    case 44483: {
                        this.code = unarchiver.e();
                        continue;
                    }
                    case 42880: {
                        this.msg = unarchiver.i();
                        continue;
                    }
                    case 10847: {
                        // The last case needs no continue; the switch ends and the loop reads the
                        // next key.
                        this.timestamp = unarchiver.f();
                    }
                }
            }
            else {
                break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data is passed only when its isPresent flag is true, so the not-present default from the
        // constructor appears as null in the DPObject.
        return new DPObject("NonSubmitRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeParcelable(this.data, n);
        parcel.writeInt(-1);
    }
}
