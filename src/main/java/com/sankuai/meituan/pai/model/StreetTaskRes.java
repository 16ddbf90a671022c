/*
 * Carries a response whose payload is a StreetTaskDetail, together with the isPresent, timestamp,
 * msg and code fields it inherits, and moves it between archive data, Android parcels and a
 * DPObject. Archive data comes in through DECODER and decode, parcels go out through writeToParcel
 * and come back through CREATOR, and toDPObject builds a named-field view. decode and both parcel
 * methods key fields by the same integer tags, so a tag changed in one of them must change in the
 * others for round trips to keep working.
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

public class StreetTaskRes extends PaipaiRes {
    public static final DecodingFactory<StreetTaskRes> DECODER = new DecodingFactory<StreetTaskRes>() {
        @Override
        public StreetTaskRes[] createArray(int size) {
            return new StreetTaskRes[size];
        }

        @Override
        public StreetTaskRes createInstance(int classId) {
            // A classId equal to this class's own id yields an instance with isPresent true; any
            // other id still yields a StreetTaskRes, but one built with isPresent false.
            if (classId == 18259) {
                return new StreetTaskRes();
            }
            return new StreetTaskRes(false);
        }
    };
    public static final Parcelable.Creator<StreetTaskRes> CREATOR = new Parcelable.Creator<StreetTaskRes>() {
        @Override
        public StreetTaskRes createFromParcel(Parcel parcel) {
            // Reading starts from the default-constructed object, so a tag absent from the parcel
            // leaves that field at its default, such as an empty msg or a placeholder detail.
            StreetTaskRes res = new StreetTaskRes();

            // Fields are written as (tag, value) pairs, terminated by -1
            while (true) {
                // Tags are matched by value rather than by position, so fields may arrive in any
                // order; the method returns only when it reads the -1 that writeToParcel writes
                // last.
                switch (parcel.readInt()) {
                    case -1:
                        return res;
                    case 2633:
                        res.isPresent = (parcel.readInt() == 1);
                        break;
                    case 10847:
                        res.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        res.msg = parcel.readString();
                        break;
                    case 44483:
                        res.code = parcel.readInt();
                        break;
                    case 61316:
                        res.data = ((StreetTaskDetail) parcel.readParcelable(new SingleClassLoader(StreetTaskDetail.class)));
                        break;
                }
            }
        }

        @Override
        public StreetTaskRes[] newArray(int size) {
            return new StreetTaskRes[size];
        }
    };

    @SerializedName("data")
    public StreetTaskDetail data;

    public StreetTaskRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new StreetTaskDetail(false, 0);
    }

    public StreetTaskRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new StreetTaskDetail(false, 0);
    }

    public StreetTaskRes(boolean isPresent, int depth) {
        int i = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // Example: depth 10 gives i 11, so data becomes a StreetTaskDetail built with depth 11;
        // depth 11 gives i 12, so data is left null.
        if (i < 12) {
            this.data = new StreetTaskDetail(false, i);
            return;
        }
        this.data = null;
    }

    /**
     * Returns null for a null or empty input; otherwise the output has the same length and a null
     * entry stays null at its index, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(StreetTaskRes[] ress) {
        DPObject[] objects;
        if ((ress == null) || (ress.length <= 0)) {
            objects = null;
        } else {
            objects = new DPObject[ress.length];
            int i = ress.length;
            for (int j = 0; j < i; j++) {
                if (ress[j] != null) {
                    objects[j] = ress[j].toDPObject();
                } else {
                    objects[j] = null;
                }
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            // A zero or negative value ends the loop, and any field whose tag was not seen keeps
            // the value it already had.
            if (i <= 0) {
                break;
            }
            switch (i) {
                // A value matching none of the cases leads to a call to unarchiver.k() before the
                // loop goes on, so an unrecognized tag does not end decoding.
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
                    this.data = unarchiver.a(StreetTaskDetail.DECODER);
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject()
    {
        // The data entry is null whenever data is null or marked not present, so a placeholder
        // detail is not written as a nested object.
        return new DPObject("StreetTaskRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code)
                .b("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field goes out as its tag followed by its value; the closing -1 is what tells
        // createFromParcel where this object ends.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeParcelable(this.data, flags);
        parcel.writeInt(-1);
    }
}
