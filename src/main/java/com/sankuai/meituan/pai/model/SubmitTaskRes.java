/*
 * Carries a submission response whose data field is a single boolean, along with the inherited
 * isPresent, timestamp, msg and code fields, and converts it between archive data, Android parcels
 * and a DPObject. decode and the parcel methods key fields by shared integer tags, while
 * toDPObject labels them by name. Because data is a primitive, all three constructors set it to
 * false and no nested object or depth limit is involved.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class SubmitTaskRes extends PaipaiRes {
    public static final DecodingFactory<SubmitTaskRes> DECODER = new DecodingFactory<SubmitTaskRes>() {
        @Override
        public SubmitTaskRes[] createArray(int size) {
            return new SubmitTaskRes[size];
        }

        @Override
        public SubmitTaskRes createInstance(int classId) {
            // A classId equal to this class's own id yields an instance with isPresent true; any
            // other id yields a SubmitTaskRes with isPresent false.
            if (classId == 55468) {
                return new SubmitTaskRes();
            }
            return new SubmitTaskRes(false);
        }
    };
    public static final Parcelable.Creator<SubmitTaskRes> CREATOR = new Parcelable.Creator<SubmitTaskRes>() {
        @Override
        public SubmitTaskRes createFromParcel(Parcel parcel) {
            // Starts from defaults, so a parcel missing the data tag leaves data false.
            SubmitTaskRes res = new SubmitTaskRes();

            // Fields are written as (tag, value) pairs, terminated by -1
            while (true) {
                // Tags are matched by value, so fields may come in any order; the loop returns
                // only on the -1 written last.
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
                        // The boolean travels as an int: 1 becomes true and any other value
                        // becomes false.
                        res.data = (parcel.readInt() == 1);
                        break;
                }
            }
        }

        @Override
        public SubmitTaskRes[] newArray(int size) {
            return new SubmitTaskRes[size];
        }
    };

    /**
     * 是否提交成功
     **/
    @SerializedName("data")
    public boolean data;

    public SubmitTaskRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    public SubmitTaskRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    public SubmitTaskRes(boolean isPresent, int depth) {
        int i = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = false;
    }

    /**
     * Returns null for a null or empty input; otherwise the output keeps the input length,
     * converting non-null entries and leaving null ones null.
     */
    public static DPObject[] toDPObjectArray(SubmitTaskRes[] ress) {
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
            // A zero or negative value ends the loop, and fields whose tags did not appear keep
            // their existing values.
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    // A value matching no case leads to a call to unarchiver.k() and the loop
                    // continues, so an unrecognized tag does not end decoding.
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
                    this.data = unarchiver.d();
            }
        }
    }

    @Override
    public DPObject toDPObject()
    {
        // The boolean data goes in directly under its name, with no presence check because it is a
        // primitive.
        return new DPObject("SubmitTaskRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data).a();
    }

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
        // true is written as 1 and false as 0, which the read side turns back into a boolean by
        // comparing with 1.
        parcel.writeInt(this.data ? 1 : 0);
        parcel.writeInt(-1);
    }
}
