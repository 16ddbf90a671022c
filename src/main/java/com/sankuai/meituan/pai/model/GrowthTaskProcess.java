/*
 * Carries a progress record with a total count, a current count, an action description and an
 * action type. It converts the record between Gson JSON, an Unarchiver stream, an Android Parcel
 * and a DPObject. Both binary paths use one integer tag per field, for example 9292 for totalCount
 * and 28951 for currentCount. writeToParcel writes tag-value pairs ending in -1, and
 * createFromParcel and decode assign values by switching on each tag, so field order in the stream
 * is free. No range is enforced between currentCount and totalCount; both are plain ints that
 * start at 0.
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

public class GrowthTaskProcess extends BasicModel {

    public static final DecodingFactory<GrowthTaskProcess> DECODER = new DecodingFactory<GrowthTaskProcess>() {
        public GrowthTaskProcess[] createArray (int size) {
            return (new GrowthTaskProcess[size]);
        }

        // Type 40852 gives a default instance with isPresent true; every other type gives one with
        // isPresent false.
        public GrowthTaskProcess createInstance (int type) {
            return (type == 40852) ? new GrowthTaskProcess() :  new GrowthTaskProcess(false);
        }
    };

    @SerializedName("totalCount")
    public int totalCount;

    @SerializedName("currentCount")
    public int currentCount;

    @SerializedName("actionDesc")
    public String actionDesc;

    @SerializedName("actionType")
    public int actionType;

    public static final Parcelable.Creator<GrowthTaskProcess> CREATOR = new Parcelable.Creator<GrowthTaskProcess>() {
        public GrowthTaskProcess createFromParcel (Parcel in) {
            // Reads tag-value pairs until -1, starting from the no-arg constructor. A missing tag
            // leaves that field at 0 or the empty string, and it is not treated as an error.
            GrowthTaskProcess obj = new GrowthTaskProcess();
            while (true) {
                int i = in.readInt();
                if (i == -1)
                    return obj;
                switch (i) {
                case 2633:
                    obj.isPresent = in.readInt() == 1;
                    break;
                case 6385:
                    obj.actionType = in.readInt();
                    break;
                case 9292:
                    obj.totalCount = in.readInt();
                    break;
                case 28951:
                    obj.currentCount = in.readInt();
                    break;
                case 35774:
                    obj.actionDesc = in.readString();
                    break;
                }
            }
        }

        public GrowthTaskProcess[] newArray (int size) {
            return (new GrowthTaskProcess[size]);
        }
    };

    /**
     * Returns null for a null or zero-length array. Otherwise it returns an array of the same
     * length with null elements kept as null.
     */
    public static DPObject[] toDPObjectArray (GrowthTaskProcess[] array) {
        DPObject[] dpObjectArray = null;
        if (array != null && array.length > 0) {
            dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            };
        };
        return dpObjectArray;
    }

    /**
     * Loops while arc.l() is positive and matches each value against the same tags the parcel path
     * uses. actionDesc comes from arc.i(), and the three int fields come from arc.e().
     */
    public void decode (Unarchiver arc) throws ArchiveException {
        int i;
        while ((i = arc.l()) > 0) {
            switch (i) {
            case 2633:
                isPresent = arc.d();
                break;
            case 6385:
                actionType = arc.e();
                break;
            case 9292:
                totalCount = arc.e();
                break;
            case 28951:
                currentCount = arc.e();
                break;
            case 35774:
                actionDesc = arc.i();
                break;
            // An unknown tag is passed to arc.k() so the loop can move on to the next one.
            default:
                arc.k();
                break;
            }
        };
    }

    /**
     * Sets every field explicitly, so an object read from a stream that lacks a tag still has an
     * empty string for actionDesc rather than null.
     */
    public GrowthTaskProcess() {
        isPresent = true;
        totalCount = 0;
        currentCount = 0;
        actionDesc = "";
        actionType = 0;
    }

    public GrowthTaskProcess(boolean isPresent) {
        this.isPresent = isPresent;
        totalCount = 0;
        currentCount = 0;
        actionDesc = "";
        actionType = 0;
    }

    public GrowthTaskProcess(boolean isPresent, int sizeCount) {
        this.isPresent = isPresent;
        totalCount = 0;
        currentCount = 0;
        actionDesc = "";
        actionType = 0;
    }

    /**
     * Stores all four own fields plus the inherited isPresent under their JSON key names.
     */
    public DPObject toDPObject() {
        return new DPObject("GrowthTaskProcess").c().b("isPresent", isPresent).b("totalCount", totalCount).b("currentCount", currentCount).b("actionDesc", actionDesc).b("actionType", actionType).a();
    }

    /**
     * For example, totalCount 5 and currentCount 2 give 2633, the isPresent int, 9292, 5, 28951,
     * 2, then the actionDesc and actionType pairs, then -1, which ends createFromParcel's loop.
     */
    public void writeToParcel (Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(9292);
        out.writeInt(totalCount);
        out.writeInt(28951);
        out.writeInt(currentCount);
        out.writeInt(35774);
        out.writeString(actionDesc);
        out.writeInt(6385);
        out.writeInt(actionType);
        out.writeInt(-1);
    }
}
