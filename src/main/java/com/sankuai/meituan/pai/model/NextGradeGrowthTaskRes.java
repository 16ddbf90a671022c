/*
 * Carries a response whose payload is one UserGrowthTask, next to the isPresent, timestamp, msg
 * and code fields it sets on its PaipaiRes base, and moves it between three forms. DECODER builds
 * blank instances that decode then fills from an Unarchiver, and toDPObject converts an instance
 * to a DPObject. writeToParcel and CREATOR are a matched pair that write and read an Android
 * Parcel as integer keys, each followed by one value, closed by -1.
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

public class NextGradeGrowthTaskRes extends PaipaiRes {
    public static final DecodingFactory<NextGradeGrowthTaskRes>
            DECODER = new DecodingFactory<NextGradeGrowthTaskRes>() {
        @Override
        public NextGradeGrowthTaskRes[] createArray(int size) {
            return (new NextGradeGrowthTaskRes[size]);
        }

        @Override
        public NextGradeGrowthTaskRes createInstance(int token) {
            // Only token 51554 yields an instance marked present; every other token gives one with
            // isPresent false and the same empty defaults.
            if (token == 51554) {
                return (new NextGradeGrowthTaskRes());
            } else {
                return (new NextGradeGrowthTaskRes(false));
            }
        }
    };

    public static final Parcelable.Creator<NextGradeGrowthTaskRes>
            CREATOR = new Parcelable.Creator<NextGradeGrowthTaskRes>() {
        @Override
        public NextGradeGrowthTaskRes createFromParcel(Parcel in) {
            // Starts from the default constructor, so any key missing from the parcel leaves its
            // default: isPresent true, timestamp 0, msg empty, code 0 and a non-present
            // UserGrowthTask.
            NextGradeGrowthTaskRes obj = new NextGradeGrowthTaskRes();
            // Reads a key and then its value until the -1 that writeToParcel writes last; each
            // case must read exactly the type its key was written with, or every later read falls
            // out of step.
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = (in.readInt() == 1);
                        break;
                    case 10847:
                        obj.timestamp = in.readLong();
                        break;
                    case 42880:
                        obj.msg = in.readString();
                        break;
                    case 44483:
                        obj.code = in.readInt();
                        break;
                    case 61316:
                        // The SingleClassLoader built for UserGrowthTask is the class loader
                        // readParcelable uses to resolve the stored object, pairing with
                        // writeParcelable in writeToParcel.
                        obj.data = in.readParcelable(new SingleClassLoader(UserGrowthTask.class));
                        break;
                }
            }
            return (obj);
        }

        @Override
        public NextGradeGrowthTaskRes[] newArray(int size) {
            return (new NextGradeGrowthTaskRes[size]);
        }
    };

    /**
     * 任务结果
     */
    @SerializedName("data")
    public UserGrowthTask data;

    /**
     * Used by DECODER for its recognized token and by createFromParcel; data gets a placeholder
     * with isPresent false rather than null, which toDPObject needs because it reads
     * data.isPresent.
     */
    public NextGradeGrowthTaskRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new UserGrowthTask(false, 0);
    }

    /**
     * Same defaults as the no-argument constructor, except that isPresent comes from the caller;
     * DECODER passes false.
     */
    public NextGradeGrowthTaskRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new UserGrowthTask(false, 0);
    }

    /**
     * Increments conditionBits first, then gives data a non-present UserGrowthTask built with the
     * new value while it is below 12, otherwise null. For example 0 becomes 1 and yields new
     * UserGrowthTask(false, 1); 11 becomes 12 and leaves data null.
     */
    public NextGradeGrowthTaskRes(boolean isPresent, int conditionBits) {
        ++conditionBits;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = (conditionBits < 12) ? new UserGrowthTask(false, conditionBits) : null;
    }

    /**
     * Returns null, not an empty array, for null or zero-length input; null elements stay null at
     * the same index, so output indices line up with the input.
     */
    public static DPObject[] toDPObjectArray(NextGradeGrowthTaskRes[] array) {
        if (array == null || array.length <= 0) {
            return (null);
        }
        DPObject[] out = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                out[i] = array[i].toDPObject();
            }
        }
        return (out);
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Reads keys from in.l() until one is zero or negative; each known key sets its field and
        // any other key is passed to in.k(). Fields whose keys do not appear keep the values the
        // constructor chosen by DECODER gave them.
        for (int i = in.l(); i > 0; i = in.l()) {
            switch (i) {
                case 2633:
                    this.isPresent = in.d();
                    break;
                case 10847:
                    this.timestamp = in.f();
                    break;
                case 42880:
                    this.msg = in.i();
                    break;
                case 44483:
                    this.code = in.e();
                    break;
                case 61316:
                    this.data = in.a(UserGrowthTask.DECODER);
                    break;
                default:
                    in.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data must be non-null here because its isPresent flag is read; a present task is
        // converted recursively and a non-present one is stored as null under the data key.
        return new DPObject("NextGradeGrowthTaskRes").c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes each field as its key then its value, and -1 last; CREATOR matches on the key, so
        // order is free, but each value type must match what CREATOR reads for that key.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        out.writeParcelable(this.data, flags);
        out.writeInt(-1);
    }
}
