/*
 * Summarises an invitation ranking: a list of InviteRankItem entries, a user count and a reward
 * sum. decode reads it from an Unarchiver and delegates rankList to InviteRankItem.DECODER.
 * CREATOR and writeToParcel carry the list as a typed array built through InviteRankItem.CREATOR.
 * toDPObject nests the list through InviteRankItem.toDPObjectArray. The parcel and archive readers
 * use the same tags, for example 22657 for userNum and 45516 for rewardSum.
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

public class InviteRankInfo extends BasicModel {
    public static final DecodingFactory<InviteRankInfo> DECODER = new DecodingFactory<InviteRankInfo>() {
        @Override
        public InviteRankInfo[] createArray(int size) {
            return new InviteRankInfo[size];
        }

        @Override
        public InviteRankInfo createInstance(int type) {
            // Returns a present default only for type 45273; other type values give isPresent
            // false.
            return type == 45273 ? new InviteRankInfo() : new InviteRankInfo(false);
        }
    };
    public static final Parcelable.Creator<InviteRankInfo> CREATOR = new Parcelable.Creator<InviteRankInfo>() {
        @Override
        public InviteRankInfo createFromParcel(Parcel parcel) {
        	// Parsing starts from defaults, an empty rankList and zero counts, which remain for
        	// any tag the parcel lacks.
        	InviteRankInfo object = new InviteRankInfo();
            while (true) {
                // Each pass reads a tag and, for the four known tags, one value. Reaching -1
                // returns the object.
                int flag = parcel.readInt();
                if (flag == -1) {
                    return object;
                }
                switch (flag) {
                case 2633:
                    object.isPresent = parcel.readInt() == 1;
                    break;
                case 22657:
                    object.userNum = parcel.readInt();
                    break;
                case 30165:
                    // Rebuilds the list from the length and elements that writeTypedArray stored,
                    // creating each element through InviteRankItem.CREATOR.
                    object.rankList = parcel.createTypedArray(InviteRankItem.CREATOR);
                    break;
                case 45516:
                    object.rewardSum = parcel.readInt();
                    break;
                }
            }
        }

        @Override
        public InviteRankInfo[] newArray(int size) {
            return new InviteRankInfo[size];
        }
    };
    @SerializedName("rankList")
    public InviteRankItem[] rankList;
    @SerializedName("userNum")
    public int userNum;
    @SerializedName("rewardSum")
    public int rewardSum;

    /**
     * rankList starts as a zero-length array rather than null.
     */
    public InviteRankInfo() {
        isPresent = true;
        rankList = new InviteRankItem[0];
        userNum = 0;
        rewardSum = 0;
    }

    public InviteRankInfo(boolean init) {
        isPresent = init;
        rankList = new InviteRankItem[0];
        userNum = 0;
        rewardSum = 0;
    }
    /**
     * For any level, this sets the same values as InviteRankInfo(init); the incremented level is
     * not stored.
     */
    public InviteRankInfo(boolean init, int level) {
    	level++;
        isPresent = init;
        rankList = new InviteRankItem[0];
        userNum = 0;
        rewardSum = 0;
    }
    /**
     * Null or empty input gives null. Otherwise each position holds its element's DPObject, or
     * null where the element was null.
     */
    public static DPObject[] toDPObjectArray(InviteRankInfo[] objects) {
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
            // Keys come from decoder.l() until one is zero or below. Known keys set their field,
            // rankList via decoder.c(InviteRankItem.DECODER), and any other key is handed to
            // decoder.k().
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
            case 2633:
                isPresent = decoder.d();
                break;
            case 22657:
                userNum = decoder.e();
                break;
            case 30165:
                rankList = decoder.c(InviteRankItem.DECODER);
                break;
            case 45516:
                rewardSum = decoder.e();
                break;
            default:
            	decoder.k();
                break;
            }
        }
    }

    public DPObject toDPObject() {
        // The rank list is converted through InviteRankItem.toDPObjectArray before being stored
        // under "rankList".
        return new DPObject("InviteRankInfo").c().b("isPresent", isPresent)
                .b("rankList", InviteRankItem.toDPObjectArray(rankList)).b("userNum", userNum)
                .b("rewardSum", rewardSum).a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the list first, then the two counts, each after its tag, and ends with -1.
        // createFromParcel accepts them in any order because it matches by tag.
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(30165);
        out.writeTypedArray(rankList, flags);
        out.writeInt(22657);
        out.writeInt(userNum);
        out.writeInt(45516);
        out.writeInt(rewardSum);
        out.writeInt(-1);
    }
}
