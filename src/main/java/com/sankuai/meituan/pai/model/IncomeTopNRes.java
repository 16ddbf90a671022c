/*
 * Models a response holding the inherited status fields and a ranked list of UserRank entries, and
 * moves it between the Unarchiver stream, Android Parcels and DPObject. The parcel and the archive
 * mark each field with the same integer tag, and the list travels as a typed array in both. Each
 * reader fills an instance that starts from constructor defaults, so a missing list stays an empty
 * array instead of null.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class IncomeTopNRes extends PaipaiRes {
    @SerializedName("data")
    public UserRank[] data;

    /**
     * The no-argument constructor is used only when createInstance's argument is exactly 25607;
     * any other value produces an instance with isPresent false.
     */
    public static final DecodingFactory<IncomeTopNRes> DECODER = new DecodingFactory<IncomeTopNRes>() {
        @Override
        public IncomeTopNRes[] createArray(int i) {
            return new IncomeTopNRes[i];
        }

        @Override
        public IncomeTopNRes createInstance(int i) {
            if (i == 25607) {
                return new IncomeTopNRes();
            }
            return new IncomeTopNRes(false);
        }
    };

    public static final Parcelable.Creator<IncomeTopNRes> CREATOR = new Parcelable.Creator<IncomeTopNRes>() {
        public IncomeTopNRes[] newArrayOf(int i) {
            return new IncomeTopNRes[i];
        }

        public IncomeTopNRes fromParcel(Parcel parcel) {
            // Starting from the default constructor means a parcel without the list tag still
            // yields an empty array, and the message stays "" when its tag is absent.
            IncomeTopNRes incomeTopnRes = new IncomeTopNRes();
            // Each field is preceded by its tag; -1 marks the end.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return incomeTopnRes;
                }
                if (readInt == 2633) {
                    // Any flag other than 1 reads as not present, matching the 1/0 that
                    // writeToParcel writes.
                    int presentFlag = parcel.readInt();
                    boolean present = true;
                    if (presentFlag != 1) {
                        present = false;
                    }
                    incomeTopnRes.isPresent = present;
                } else if (readInt == 10847) {
                    incomeTopnRes.timestamp = parcel.readLong();

                } else if (readInt == 42880) {
                    incomeTopnRes.msg = parcel.readString();

                } else if (readInt == 44483) {
                    incomeTopnRes.code = parcel.readInt();

                } else if (readInt == 61316) {
                    // Reads the array that writeTypedArray wrote under this tag, with each element
                    // rebuilt by UserRank.CREATOR.
                    incomeTopnRes.data = parcel.createTypedArray(UserRank.CREATOR);

                }
            }
        }

        @Override
        public IncomeTopNRes createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public IncomeTopNRes[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * Null or empty input returns null rather than an empty array, and null elements stay null at
     * their own index.
     */
    public static DPObject[] toDPObjects(IncomeTopNRes[] objTopnRes) {
        if (objTopnRes == null || objTopnRes.length <= 0) {
            return null;
        }
        DPObject[] dObjs = new DPObject[objTopnRes.length];
        for (int i = 0; i < objTopnRes.length; i++) {
            if (objTopnRes[i] != null) {
                dObjs[i] = objTopnRes[i].toDPObject();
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
                    this.data = unarchiver.readArray(UserRank.DECODER);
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
        // The list is converted as a whole by UserRank.toDPObjectArray, so no per-element presence
        // check happens here.
        return new DPObject("IncomeTopNRes")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code)
                .putArray("data", UserRank.toDPObjectArray(this.data))
                .generate();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // Writes tag, value pairs in a fixed order and ends with -1, the terminator that
        // fromParcel's loop waits for.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeTypedArray(this.data, i);
        parcel.writeInt(-1);
    }

    /**
     * All three constructors leave data as an empty array, so callers can read its length without
     * a null check after default construction; they differ only in isPresent.
     */
    public IncomeTopNRes() {
            this.isPresent = true;
            this.timestamp = 0;
            this.msg = "";
            this.code = 0;
            this.data = new UserRank[0];

    }

    public IncomeTopNRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new UserRank[0];

    }

    public IncomeTopNRes(boolean isPresent, int default_degree) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new UserRank[0];

    }
}
