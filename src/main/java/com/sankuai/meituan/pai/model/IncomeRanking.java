/*
 * Describes an income ranking: a list of UserRank entries, the current rank as an int, and the
 * total income kept as a String. DECODER and decode read it from an Unarchiver, and rankList is
 * delegated to UserRank.DECODER. CREATOR and writeToParcel use the Parcel's typed-array calls with
 * UserRank.CREATOR. toDPObject nests the list through UserRank.toDPObjectArray. Tags 2633 and
 * 30165 carry isPresent and rankList here, the same pairs used in InviteRankInfo.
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

public class IncomeRanking extends BasicModel {
    /**
     * createInstance returns a present default only for type 65111; other types get isPresent
     * false with the same default fields.
     */
    public static final DecodingFactory<IncomeRanking> DECODER = new DecodingFactory<IncomeRanking>() {
        @Override
        public IncomeRanking[] createArray(int size) {
            return new IncomeRanking[size];
        }

        @Override
        public IncomeRanking createInstance(int type) {
            return type == 65111 ? new IncomeRanking() : new IncomeRanking(false);
        }
    };
    public static final Parcelable.Creator<IncomeRanking> CREATOR = new Parcelable.Creator<IncomeRanking>() {
        @Override
        public IncomeRanking createFromParcel(Parcel parcel) {
        	// Starts from defaults: an empty rankList, rank 0 and totalIncome "0.00". Only tags
        	// found in the parcel replace them.
        	IncomeRanking object = new IncomeRanking();
            while (true) {
                int flag = parcel.readInt();
                if (flag == -1) {
                    return object;
                }
                switch (flag) {
                case 2633:
                    object.isPresent = parcel.readInt() == 1;
                    break;
                case 9393:
                    object.totalIncome = parcel.readString();
                    break;
                case 14992:
                    object.currentRank = parcel.readInt();
                    break;
                case 30165:
                    // createTypedArray reads the length and elements that writeTypedArray wrote,
                    // rebuilding each entry through UserRank.CREATOR.
                    object.rankList = parcel.createTypedArray(UserRank.CREATOR);
                    break;
                }
            }
        }

        @Override
        public IncomeRanking[] newArray(int size) {
            return new IncomeRanking[size];
        }
    };
    @SerializedName("rankList")
    public UserRank[] rankList;
    @SerializedName("currentRank")
    public int currentRank;
    @SerializedName("totalIncome")
    public String totalIncome;

    /**
     * Defaults use a zero-length rankList instead of null, and the text "0.00" for totalIncome.
     */
    public IncomeRanking() {
        isPresent = true;
        rankList = new UserRank[0];
        currentRank = 0;
        totalIncome = "0.00";
    }

    public IncomeRanking(boolean init) {
        isPresent = init;
        rankList = new UserRank[0];
        currentRank = 0;
        totalIncome = "0.00";
    }
    
    /**
     * For every level value, this gives the same field values as the one-argument constructor.
     */
    public IncomeRanking(boolean init, int level) {
    	level++;
        isPresent = init;
        rankList = new UserRank[0];
        currentRank = 0;
        totalIncome = "0.00";
    }

    /**
     * Returns null for a null or empty array. Otherwise it returns a same-length array, with null
     * wherever the input slot was null.
     */
    public static DPObject[] toDPObjectArray(IncomeRanking[] objects) {
        if (objects == null || objects.length <= 0) {
            return null;
        }
        DPObject[] dPObjects = new DPObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                dPObjects[i] = objects[i].toDPObject();
            } else {
                dPObjects[i] = null;
            }
        }
        return dPObjects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Runs until decoder.l() gives zero or a negative key. Key 30165 replaces the whole
            // rankList with the array from decoder.c(UserRank.DECODER), and unknown keys are
            // passed to decoder.k().
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
            case 2633:
                isPresent = decoder.d();
                break;
            case 9393:
                totalIncome = decoder.i();
                break;
            case 14992:
                currentRank = decoder.e();
                break;
            case 30165:
                rankList = decoder.c(UserRank.DECODER);
                break;
            default:
            	decoder.k();
                break;
            }
        }
    }

    public DPObject toDPObject() {
        // rankList is nested as the array returned by UserRank.toDPObjectArray, not as individual
        // entries.
        return new DPObject("IncomeRanking").c().b("isPresent", isPresent)
                .b("rankList", UserRank.toDPObjectArray(rankList)).b("currentRank", currentRank)
                .b("totalIncome", totalIncome).a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in a different order from the CREATOR cases. This works because the
        // reader dispatches on each tag, and -1 must remain the final int.
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(30165);
        out.writeTypedArray(rankList, flags);
        out.writeInt(14992);
        out.writeInt(currentRank);
        out.writeInt(9393);
        out.writeString(totalIncome);
        out.writeInt(-1);
    }
}
