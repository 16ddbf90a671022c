/*
 * Models a draft response whose content is a single string of fields, and moves it between the
 * Unarchiver stream, Android Parcels and DPObject. Apart from the presence flag it holds only that
 * string. It is stored under one tag in both the parcel and the archive, and each reader starts
 * from an empty string, so a payload without that tag yields "" rather than null.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class MallTaskDraftRes extends BasicModel {
    @SerializedName("fields")
    public String fields;

    /**
     * createInstance gives the present default only for the exact argument 64044; any other
     * argument gives an instance with isPresent false.
     */
    public static final DecodingFactory<MallTaskDraftRes> DECODER = new DecodingFactory<MallTaskDraftRes>() {
        @Override
        public MallTaskDraftRes[] createArray(int i) {
            return new MallTaskDraftRes[i];
        }

        @Override
        public MallTaskDraftRes createInstance(int i) {
            if (i == 64044) {
                return new MallTaskDraftRes();
            }
            return new MallTaskDraftRes(false);
        }
    };

    public static final Parcelable.Creator<MallTaskDraftRes> CREATOR = new Parcelable.Creator<MallTaskDraftRes>() {
        public MallTaskDraftRes[] newArrayOf(int i) {
            return new MallTaskDraftRes[i];
        }

        public MallTaskDraftRes fromParcel(Parcel parcel) {
            // Built first with defaults, so if tag 51900 never appears the fields string stays
            // empty.
            MallTaskDraftRes mallTaskDraftRes = new MallTaskDraftRes();
            // Each field is preceded by its tag; -1 marks the end.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return mallTaskDraftRes;
                }
                if (readInt == 2633) {
                    // The stored flag becomes true only when it equals 1, the value writeToParcel
                    // writes for a present object.
                    boolean present = false;
                    if (parcel.readInt() == 1) {
                        present = true;
                    }
                    mallTaskDraftRes.isPresent = present;
                } else if (readInt == 51900) {
                    mallTaskDraftRes.fields = parcel.readString();
                }
            }
        }

        @Override
        public MallTaskDraftRes createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public MallTaskDraftRes[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * Null or empty input returns null; each other element maps to its own slot, and a null
     * element stays null.
     */
    public static DPObject[] toDPObjects(MallTaskDraftRes[] objTskDrft) {
        if (objTskDrft == null || objTskDrft.length <= 0) {
            return null;
        }
        DPObject[] dObjs = new DPObject[objTskDrft.length];
        for (int i = 0; i < objTskDrft.length; i++) {
            if (objTskDrft[i] != null) {
                dObjs[i] = objTskDrft[i].toDPObject();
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
                } else if (memberHash == 51900) {
                    this.fields = unarchiver.readString();
                } else {
                    unarchiver.skipAny();
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // Copies the presence flag and the raw fields string into a DPObject with no parsing of
        // the string.
        return new DPObject("MallTaskDraftRes")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putString("fields", this.fields)
                .generate();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // Writes each tag before its value and then -1, the terminator that fromParcel's loop
        // returns on.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(51900);
        parcel.writeString(this.fields);
        parcel.writeInt(-1);
    }

    /**
     * All three constructors start fields as an empty string and differ only in isPresent;
     * default_degree is not read.
     */
    public MallTaskDraftRes() {
            this.isPresent = true;
            this.fields = "";

    }

    public MallTaskDraftRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.fields = "";

    }

    public MallTaskDraftRes(boolean isPresent, int default_degree) {
        this.isPresent = isPresent;
        this.fields = "";

    }
}
