/*
 * Models a response made of the inherited status fields plus one nested InviteResult page, and
 * converts it between the Unarchiver stream, Android Parcels and DPObject. Each field goes under
 * the same integer tag in both the parcel and the archive, so writeToParcel's tag, value pairs
 * ending in -1 are exactly what fromParcel loops over. The readers start from constructor defaults
 * and overwrite only the fields whose tag appears, so an absent data field keeps a placeholder
 * InviteResult whose isPresent is false.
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

public class InviteDataListRes extends PaipaiRes {
    @SerializedName("data")
    public InviteResult data;

    /**
     * For the exact argument 3977, createInstance returns the fully default present object; every
     * other argument yields one marked not present.
     */
    public static final DecodingFactory<InviteDataListRes> DECODER = new DecodingFactory<InviteDataListRes>() {
        @Override
        public InviteDataListRes[] createArray(int i) {
            return new InviteDataListRes[i];
        }

        @Override
        public InviteDataListRes createInstance(int i) {
            if (i == 3977) {
                return new InviteDataListRes();
            }
            return new InviteDataListRes(false);
        }
    };

    public static final Parcelable.Creator<InviteDataListRes> CREATOR = new Parcelable.Creator<InviteDataListRes>() {
        public InviteDataListRes[] newArrayOf(int i) {
            return new InviteDataListRes[i];
        }

        public InviteDataListRes fromParcel(Parcel parcel) {
            // Begins from the no-argument constructor so fields whose tags never appear keep their
            // defaults, such as the empty message and zero code.
            InviteDataListRes inviteDatalistRes = new InviteDataListRes();
            // Each field is preceded by its tag; -1 marks the end.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return inviteDatalistRes;
                }
                if (readInt == 2633) {
                    // A flag counts as present only when it equals 1; any other value gives false.
                    int presentFlag = parcel.readInt();
                    boolean present = true;
                    if (presentFlag != 1) {
                        present = false;
                    }
                    inviteDatalistRes.isPresent = present;
                } else if (readInt == 10847) {
                    inviteDatalistRes.timestamp = parcel.readLong();

                } else if (readInt == 42880) {
                    inviteDatalistRes.msg = parcel.readString();

                } else if (readInt == 44483) {
                    inviteDatalistRes.code = parcel.readInt();

                } else if (readInt == 61316) {
                    // Reads back the nested InviteResult that writeToParcel stored with
                    // writeParcelable under the same tag.
                    inviteDatalistRes.data = (InviteResult) parcel.readParcelable(new SingleClassLoader(InviteResult.class));

                }
            }
        }

        @Override
        public InviteDataListRes createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public InviteDataListRes[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * Returns null for a null or zero-length array; otherwise each element maps to its own slot
     * and null elements remain null.
     */
    public static DPObject[] toDPObjects(InviteDataListRes[] objInvtDtlst) {
        if (objInvtDtlst == null || objInvtDtlst.length <= 0) {
            return null;
        }
        DPObject[] dObjs = new DPObject[objInvtDtlst.length];
        for (int i = 0; i < objInvtDtlst.length; i++) {
            if (objInvtDtlst[i] != null) {
                dObjs[i] = objInvtDtlst[i].toDPObject();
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
                    this.data = unarchiver.readObject(InviteResult.DECODER);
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
        // The nested page is included only if it is non-null and present. The default placeholder
        // has isPresent false, so an unfilled response stores data as null.
        return new DPObject("InviteDataListRes")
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
        // The tag before each value and the closing -1 must stay paired with fromParcel's reading
        // loop, since it picks the field by tag and stops only at -1.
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

    /**
     * Default state: present, zero timestamp and code, empty message, and an InviteResult
     * placeholder that is not present, built at depth 0.
     */
    public InviteDataListRes() {
            this.isPresent = true;
            this.timestamp = 0;
            this.msg = "";
            this.code = 0;
            this.data = new InviteResult(false, 0);

    }

    public InviteDataListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new InviteResult(false, 0);

    }

    /**
     * The child page is built at depth default_degree + 1 and only while that stays below 12. For
     * example, default_degree 5 builds it at depth 6, but default_degree 11 leaves data null.
     */
    public InviteDataListRes(boolean isPresent, int default_degree) {
        int i = default_degree + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = i < 12 ? new InviteResult(false, i) : null;

    }
}
