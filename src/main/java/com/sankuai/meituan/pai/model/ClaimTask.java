/*
 * Holds a claim record, made of a list of user task ids and a claim time. It converts the record
 * between an Unarchiver stream (decode), a DPObject (toDPObject) and an Android Parcel
 * (writeToParcel and CREATOR). Readers on both paths match fields by integer tag and start from
 * the constructor defaults, so a missing field keeps an empty id array or a zero claim time.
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

public class ClaimTask extends BasicModel {

    /**
     * A present object is created only for the argument 38585; other values give isPresent false.
     */
    public static final DecodingFactory<ClaimTask> DECODER = new DecodingFactory<ClaimTask>() {
        public ClaimTask[] createArray(int i) {
            return new ClaimTask[i];
        }

        public ClaimTask createInstance(int i) {
            if (i == 38585) {
                return new ClaimTask();
            }
            return new ClaimTask(false);
        }
    };

    public static final Parcelable.Creator<ClaimTask> CREATOR = new Parcelable.Creator<ClaimTask>() {
        public ClaimTask createFromParcel(Parcel parcel) {
            ClaimTask claimTask = new ClaimTask();
            // Loops over tag/value pairs until -1. Because fields are looked up by tag, the reader
            // accepts writeToParcel putting userTaskIds before claimTime.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return claimTask;
                }
                switch (readInt) {
                    case 2633:
                        claimTask.isPresent = parcel.readInt() == 1;
                        break;
                    case 7983:
                        claimTask.claimTime = parcel.readInt();
                        break;
                    case 45769:
                        // createIntArray pairs with writeIntArray in writeToParcel, which records
                        // the length before the elements.
                        claimTask.userTaskIds = parcel.createIntArray();
                        break;
                    default:
                        break;
                }
            }
        }

        public ClaimTask[] newArray(int i) {
            return new ClaimTask[i];
        }
    };

    @SerializedName("userTaskIds")
    public int[] userTaskIds;

    @SerializedName("claimTime")
    public int claimTime;

    public static DPObject[] toDPObjectArray(ClaimTask[] taskArray) {
        DPObject[] objects = null;
        if (!(taskArray == null || taskArray.length <= 0)) {
            objects = new DPObject[taskArray.length];
            int length = taskArray.length;
            for (int i = 0; i < length; i++) {
                if (taskArray[i] != null) {
                    objects[i] = taskArray[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }
        return objects;
    }

    /**
     * Defaults to an empty, not null, userTaskIds array, so readers of the field get a zero-length
     * list when no ids arrive.
     */
    public ClaimTask() {
        this.isPresent = true;
        this.userTaskIds = new int[0];
        this.claimTime = 0;
    }

    public ClaimTask(boolean isPresent) {
        this.isPresent = isPresent;
        this.userTaskIds = new int[0];
        this.claimTime = 0;
    }

    /**
     * Builds the same defaults as the one-argument constructor; ClaimTaskRes calls this form when
     * it nests a ClaimTask.
     */
    public ClaimTask(boolean isPresent, int i) {
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.userTaskIds = new int[0];
        this.claimTime = 0;
    }

    /**
     * Processes keys until one is zero or below. Key 2633 is checked before the switch but sets
     * isPresent just as a case would.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash <= 0) {
                return;
            }
            if (memberHash != 2633) {
                switch (memberHash) {
                    case 7983:
                        this.claimTime = unarchiver.e();
                        break;
                    case 45769:
                        this.userTaskIds = unarchiver.m();
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                this.isPresent = unarchiver.d();
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("ClaimTask").c().b("isPresent", this.isPresent).a("userTaskIds", this.userTaskIds)
                .b("claimTime", this.claimTime).a();
    }

    /**
     * Ends with -1 so that createFromParcel knows where the record stops.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(45769);
        parcel.writeIntArray(this.userTaskIds);
        parcel.writeInt(7983);
        parcel.writeInt(this.claimTime);
        parcel.writeInt(-1);
    }
}
