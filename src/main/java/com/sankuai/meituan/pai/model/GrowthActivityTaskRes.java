/*
 * Models a response carrying the inherited status fields (presence flag, timestamp, message, code)
 * plus one nested GrowthActivityTaskData, and converts it between three forms: the Unarchiver
 * stream read by decode, Android Parcels written by writeToParcel and read by CREATOR, and
 * DPObject built by toDPObject. The parcel and the archive use the same integer tag for each
 * field. Both readers start from constructor defaults and overwrite only the fields whose tag
 * appears, so a field that is absent keeps an empty message, a zero code and a placeholder data
 * object.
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

public class GrowthActivityTaskRes extends PaipaiRes {
    @SerializedName("data")
    public GrowthActivityTaskData data;

    /**
     * createInstance returns a fully default, present object only when its argument is exactly
     * 11348; any other argument returns one with isPresent false.
     */
    public static final DecodingFactory<GrowthActivityTaskRes> DECODER = new DecodingFactory<GrowthActivityTaskRes>() {
        @Override
        public GrowthActivityTaskRes[] createArray(int i) {
            return new GrowthActivityTaskRes[i];
        }

        @Override
        public GrowthActivityTaskRes createInstance(int i) {
            if (i == 11348) {
                return new GrowthActivityTaskRes();
            }
            return new GrowthActivityTaskRes(false);
        }
    };

    public static final Parcelable.Creator<GrowthActivityTaskRes> CREATOR = new Parcelable.Creator<GrowthActivityTaskRes>() {
        public GrowthActivityTaskRes[] newArrayOf(int i) {
            return new GrowthActivityTaskRes[i];
        }

        public GrowthActivityTaskRes fromParcel(Parcel parcel) {
            GrowthActivityTaskRes growthActivityTaskRes = new GrowthActivityTaskRes();
            // Each field is preceded by its tag; -1 marks the end.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return growthActivityTaskRes;
                }
                if (readInt == 2633) {
                    // Only exactly 1 counts as present; 0 or any other value becomes false, which
                    // matches the 1/0 that writeToParcel writes.
                    int presentFlag = parcel.readInt();
                    boolean present = true;
                    if (presentFlag != 1) {
                        present = false;
                    }
                    growthActivityTaskRes.isPresent = present;
                } else if (readInt == 10847) {
                    growthActivityTaskRes.timestamp = parcel.readLong();

                } else if (readInt == 42880) {
                    growthActivityTaskRes.msg = parcel.readString();

                } else if (readInt == 44483) {
                    growthActivityTaskRes.code = parcel.readInt();

                } else if (readInt == 61316) {
                    growthActivityTaskRes.data = (GrowthActivityTaskData) parcel.readParcelable(new SingleClassLoader(GrowthActivityTaskData.class));

                }
            }
        }

        @Override
        public GrowthActivityTaskRes createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public GrowthActivityTaskRes[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * Null or zero-length input returns null, not an empty array. Otherwise slots map one to one
     * and a null element stays null at its index, so [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjects(GrowthActivityTaskRes[] objTaskRes) {
        if (objTaskRes == null || objTaskRes.length <= 0) {
            return null;
        }
        DPObject[] dObjs = new DPObject[objTaskRes.length];
        for (int i = 0; i < objTaskRes.length; i++) {
            if (objTaskRes[i] != null) {
                dObjs[i] = objTaskRes[i].toDPObject();
            } else {
                dObjs[i] = null;
            }
        }
        return dObjs;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash();
            if (memberHash > 0) {
                if (memberHash == 2633) {
                    this.isPresent = unarchiver.readBoolean();
                } else if (memberHash == 10847) {
                    this.timestamp = unarchiver.readLong();
                } else if (memberHash == 42880) {
                    this.msg = unarchiver.readString();
                } else if (memberHash == 44483) {
                    this.code = unarchiver.readInt();
                } else if (memberHash == 61316) {
                    this.data = unarchiver.readObject(GrowthActivityTaskData.DECODER);
                } else {
                    unarchiver.skipAny();
                }
            } else {
                return;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // data is stored only when it is non-null and flagged present. The placeholder built by
        // the default constructors has isPresent false, so it is written as null.
        return new DPObject("GrowthActivityTaskRes")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code)
                .putObject("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null)
                .generate();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // Every value follows its tag and -1 closes the list, which is the order fromParcel
        // expects: it reads a tag, then its value, and stops at -1.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeParcelable(this.data, i);
        parcel.writeInt(-1);
    }

    public GrowthActivityTaskRes() {
            this.isPresent = true;
            this.timestamp = 0;
            this.msg = "";
            this.code = 0;
            this.data = new GrowthActivityTaskData(false, 0);

    }

    public GrowthActivityTaskRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new GrowthActivityTaskData(false, 0);

    }

    /**
     * default_degree works as a nesting depth: the child is built one level deeper and creation
     * stops at 12. For example, 10 gives a child at depth 11, while 11 gives i = 12 and leaves
     * data null.
     */
    public GrowthActivityTaskRes(boolean isPresent, int default_degree) {
        int i = default_degree + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = i < 12 ? new GrowthActivityTaskData(false, i) : null;

    }
}
