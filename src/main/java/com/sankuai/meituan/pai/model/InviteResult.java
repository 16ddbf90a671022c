/*
 * Models one page of invite results, a list of InviteRankItem entries plus a hasNext flag, and
 * carries it through the Unarchiver stream, Android Parcels and DPObject. Unlike the response
 * wrappers it has only a presence flag besides its own fields. The parcel and the archive mark
 * each field with the same tag, and both readers start from an empty list and hasNext false, so a
 * missing tag leaves those defaults in place.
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

public class InviteResult extends BasicModel {
    @SerializedName("inviteItemList")
    public InviteRankItem[] inviteItemList;
    @SerializedName("hasNext")
    public boolean hasNext;

    /**
     * createInstance returns a present default page only for the argument 5327 and a not-present
     * page for anything else.
     */
    public static final DecodingFactory<InviteResult> DECODER = new DecodingFactory<InviteResult>() {
        @Override
        public InviteResult[] createArray(int i) {
            return new InviteResult[i];
        }

        @Override
        public InviteResult createInstance(int i) {
            if (i == 5327) {
                return new InviteResult();
            }
            return new InviteResult(false);
        }
    };

    public static final Parcelable.Creator<InviteResult> CREATOR = new Parcelable.Creator<InviteResult>() {
        public InviteResult[] newArrayOf(int i) {
            return new InviteResult[i];
        }

        public InviteResult fromParcel(Parcel parcel) {
            // Starts with an empty item list and hasNext false, so a parcel lacking either tag
            // still gives a usable page.
            InviteResult inviteResult = new InviteResult();
            // Each field is preceded by its tag; -1 marks the end.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return inviteResult;
                }
                if (readInt == 2633) {
                    boolean present = false;
                    if (parcel.readInt() == 1) {
                        present = true;
                    }
                    inviteResult.isPresent = present;
                } else if (readInt == 24635) {
                    // Rebuilds the list that writeTypedArray wrote under this tag, creating each
                    // element through InviteRankItem.CREATOR.
                    inviteResult.inviteItemList = parcel.createTypedArray(InviteRankItem.CREATOR);
                } else if (readInt == 40234) {
                    // As with the presence flag, only the value 1 sets hasNext to true; 0 or
                    // anything else leaves it false.
                    boolean next = false;
                    if (parcel.readInt() == 1) {
                        next = true;
                    }
                    inviteResult.hasNext = next;

                }
            }
        }

        @Override
        public InviteResult createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public InviteResult[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * Null or empty input returns null; otherwise the output has the same length, and null entries
     * stay null.
     */
    public static DPObject[] toDPObjects(InviteResult[] objRst) {
        if (objRst == null || objRst.length <= 0) {
            return null;
        }
        DPObject[] dObjs = new DPObject[objRst.length];
        for (int i = 0; i < objRst.length; i++) {
            if (objRst[i] != null) {
                dObjs[i] = objRst[i].toDPObject();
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
                } else if (memberHash == 24635) {
                    this.inviteItemList = unarchiver.readArray(InviteRankItem.DECODER);
                } else if (memberHash == 40234) {
                    this.hasNext = unarchiver.readBoolean();
                } else {
                    unarchiver.skipAny();
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // The item list is converted in one call by InviteRankItem.toDPObjectArray; the booleans
        // are stored as they are.
        return new DPObject("InviteResult")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putArray("inviteItemList", InviteRankItem.toDPObjectArray(this.inviteItemList))
                .putBoolean("hasNext", this.hasNext)
                .generate();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here is free because readers dispatch on tags, but every value must
        // follow its tag and the list must end with -1.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(24635);
        parcel.writeTypedArray(this.inviteItemList, i);
        parcel.writeInt(40234);
        parcel.writeInt(this.hasNext ? 1 : 0);
        parcel.writeInt(-1);
    }

    /**
     * All constructors set an empty item list and hasNext false and differ only in isPresent;
     * default_degree has no effect on the result.
     */
    public InviteResult() {
            this.isPresent = true;
            this.inviteItemList = new InviteRankItem[0];
            this.hasNext = false;

    }

    public InviteResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.inviteItemList = new InviteRankItem[0];
        this.hasNext = false;

    }

    public InviteResult(boolean isPresent, int default_degree) {
        this.isPresent = isPresent;
        this.inviteItemList = new InviteRankItem[0];
        this.hasNext = false;

    }
}
