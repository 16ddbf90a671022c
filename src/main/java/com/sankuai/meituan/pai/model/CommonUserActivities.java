/*
 * Holds two lists of UserGrowthTask items, one monthly and one daily. It converts them between an
 * Unarchiver stream (decode), a DPObject (toDPObject) and an Android Parcel (writeToParcel and
 * CREATOR). Each list is read and written as a whole through UserGrowthTask's own DECODER, CREATOR
 * and toDPObjectArray, so the element format is defined in that class. Both lists default to empty
 * arrays, which a reader keeps for any list it does not find.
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

public class CommonUserActivities extends BasicModel {

    /**
     * Argument 22926 yields a present object; any other value gives isPresent false.
     */
    public static final DecodingFactory<CommonUserActivities> DECODER = new DecodingFactory<CommonUserActivities>() {
        public CommonUserActivities[] createArray(int i) {
            return new CommonUserActivities[i];
        }

        public CommonUserActivities createInstance(int i) {
            if (i == 22926) {
                return new CommonUserActivities();
            }
            return new CommonUserActivities(false);
        }
    };

    public static final Parcelable.Creator<CommonUserActivities> CREATOR = new Parcelable.Creator<CommonUserActivities>() {
        public CommonUserActivities createFromParcel(Parcel parcel) {
            CommonUserActivities commonUserActivities = new CommonUserActivities();
            // The -1 marker breaks out to the single return below. Tag 2633 is tested before the
            // switch and reads the presence flag, while 9752 and 21124 each read a whole list.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    break;
                } else if (readInt != 2633) {
                    switch (readInt) {
                        case 9752:
                            // createTypedArray rebuilds each element with UserGrowthTask.CREATOR,
                            // matching writeTypedArray in writeToParcel.
                            commonUserActivities.monthlyTaskViewList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                            break;
                        case 21124:
                            commonUserActivities.dailyTaskViewList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                            break;
                        default:
                            break;
                    }
                } else {
                    commonUserActivities.isPresent = parcel.readInt() == 1;
                }
            }
            return commonUserActivities;
        }

        public CommonUserActivities[] newArray(int i) {
            return new CommonUserActivities[i];
        }
    };

    @SerializedName("monthlyTaskViewList")
    public UserGrowthTask[] monthlyTaskViewList;

    @SerializedName("dailyTaskViewList")
    public UserGrowthTask[] dailyTaskViewList;

    /**
     * Null or empty input returns null. Other arrays keep their length with null elements left
     * null, so [a, null, b] gives three slots with the middle one null.
     */
    public static DPObject[] toDPObjectArray(CommonUserActivities[] activitiesArray) {
        DPObject[] objects = null;
        if (!(activitiesArray == null || activitiesArray.length <= 0)) {
            objects = new DPObject[activitiesArray.length];
            int length = activitiesArray.length;
            for (int i = 0; i < length; i++) {
                if (activitiesArray[i] != null) {
                    objects[i] = activitiesArray[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }
        return objects;
    }

    /**
     * Both lists start as zero-length arrays, so a list missing from the input is empty rather
     * than null.
     */
    public CommonUserActivities() {
        this.isPresent = true;
        this.monthlyTaskViewList = new UserGrowthTask[0];
        this.dailyTaskViewList = new UserGrowthTask[0];
    }

    public CommonUserActivities(boolean isPresent) {
        this.isPresent = isPresent;
        this.monthlyTaskViewList = new UserGrowthTask[0];
        this.dailyTaskViewList = new UserGrowthTask[0];
    }

    /**
     * Nothing here is nested deeply enough to need the depth limit, so this builds the same
     * defaults as the one-argument form.
     */
    public CommonUserActivities(boolean isPresent, int i) {
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.monthlyTaskViewList = new UserGrowthTask[0];
        this.dailyTaskViewList = new UserGrowthTask[0];
    }

    /**
     * Runs until a key of zero or below. Each list key replaces the whole array, and fields never
     * seen keep their constructor values.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash <= 0) {
                return;
            }
            if (memberHash != 2633) {
                switch (memberHash) {
                    case 9752:
                        this.monthlyTaskViewList = unarchiver.c(UserGrowthTask.DECODER);
                        break;
                    case 21124:
                        this.dailyTaskViewList = unarchiver.c(UserGrowthTask.DECODER);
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
        return new DPObject("CommonUserActivities").c().b("isPresent", this.isPresent)
                .b("monthlyTaskViewList", UserGrowthTask.toDPObjectArray(this.monthlyTaskViewList))
                .b("dailyTaskViewList", UserGrowthTask.toDPObjectArray(this.dailyTaskViewList)).a();
    }

    /**
     * Writes the presence flag, then each list behind its tag, then -1; writeTypedArray pairs with
     * createTypedArray in CREATOR.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(9752);
        parcel.writeTypedArray(this.monthlyTaskViewList, i);
        parcel.writeInt(21124);
        parcel.writeTypedArray(this.dailyTaskViewList, i);
        parcel.writeInt(-1);
    }
}
