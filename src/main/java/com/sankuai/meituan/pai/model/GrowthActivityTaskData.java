/*
 * Wraps an award flag and a list of GrowthActivity records, and converts them between an archive
 * stream, an Android Parcel and a DPObject in the same way GrowthActivity does. Each nested
 * activity is handled by GrowthActivity's own CREATOR, DECODER and toDPObjectArray, so the same
 * per-activity rules apply inside this record.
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

public class GrowthActivityTaskData extends BasicModel {
    @SerializedName("hasAward")
    public boolean hasAward;

    @SerializedName("activityList")
    public GrowthActivity[] activityList;

    public static final DecodingFactory<GrowthActivityTaskData> DECODER = new DecodingFactory<GrowthActivityTaskData>() {
        public GrowthActivityTaskData[] newArray(int size) {
            return new GrowthActivityTaskData[size];
        }

        // 51077 is the archive hash of this class; any other hash yields a placeholder marked as not present
        public GrowthActivityTaskData create(int index) {
            if (index == 51077) {
                return new GrowthActivityTaskData();
            } else {
                return new GrowthActivityTaskData(false);
            }
        }

        @Override
        public GrowthActivityTaskData createInstance(int arg0) {
            return create(arg0);
        }

        @Override
        public GrowthActivityTaskData[] createArray(int count) {
            return newArray(count);
        }
    };

    public static final Parcelable.Creator<GrowthActivityTaskData> CREATOR = new Parcelable.Creator<GrowthActivityTaskData>() {
        @Override
        public GrowthActivityTaskData[] newArray(int size) {
            return new GrowthActivityTaskData[size];
        }

        // Begins with isPresent true, hasAward false and an empty activityList, and overwrites a
        // field whenever its id is read. Reaching the id -1, which writeToParcel writes last,
        // returns the model.
        @Override
        public GrowthActivityTaskData createFromParcel(Parcel parcel) {
            GrowthActivityTaskData model = new GrowthActivityTaskData();
            while (true) {
                int flag = parcel.readInt();
                switch (flag) {
                    case 2633:
                        model.isPresent = parcel.readInt() == 1;
                        break;
                    case 33116:
                        // hasAward is stored as an int, and only 1 counts as true.
                        model.hasAward = parcel.readInt() == 1;
                        break;
                    case 39260:
                        model.activityList = parcel.createTypedArray(GrowthActivity.CREATOR);
                        break;
                    case -1:
                        return model;
                }
            }
        }
    };

    /**
     * Reads member hashes until one is zero or negative. Known hashes set isPresent, hasAward or
     * activityList; any other hash has its value consumed by skipAny, so the following hash is
     * read from the right place.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int flag = unarchiver.readMemberHash();
            if (flag <= 0) {
                return;
            }

            switch (flag) {
                default:
                    unarchiver.skipAny();
                    break;
                case 2633:
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 33116:
                    this.hasAward = unarchiver.readBoolean();
                    break;
                case 39260:
                    // readArray builds each element through GrowthActivity.DECODER and replaces
                    // the default empty array.
                    this.activityList = unarchiver.readArray(GrowthActivity.DECODER);
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);

        out.writeInt(33116);
        out.writeInt(hasAward ? 1 : 0);

        out.writeInt(39260);
        out.writeTypedArray(this.activityList, flags);

        out.writeInt(-1);
    }

    /**
     * Returns null for a null or zero-length input; otherwise returns an array of the same length,
     * with null entries left null.
     */
    public static DPObject[] toDPObjectArray(GrowthActivityTaskData[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpobjectArray = new DPObject[array.length];
        int length = array.length;
        for (int ix = 0; ix < length; ++ix) {
            if (array[ix] != null) {
                dpobjectArray[ix] = array[ix].toDPObject();
            } else {
                dpobjectArray[ix] = null;
            }
        }
        return dpobjectArray;
    }

    /**
     * With the default empty activityList, GrowthActivity.toDPObjectArray returns null, so
     * activityList is put as null rather than as an empty array.
     */
    public DPObject toDPObject() {
        return new DPObject("GrowthActivityTaskData")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putBoolean("hasAward", this.hasAward)
                .putArray("activityList", GrowthActivity.toDPObjectArray(this.activityList))
                .generate();
    }

    /**
     * Defaults: present, no award, and a zero-length activity list rather than null.
     */
    public GrowthActivityTaskData() {
        this.isPresent = true;
        this.hasAward = false;
        this.activityList = new GrowthActivity[0];
    }

    /**
     * Same defaults with isPresent chosen by the caller; DECODER.create passes false for any hash
     * other than 51077.
     */
    public GrowthActivityTaskData(boolean isPresent) {
        this.isPresent = isPresent;
        this.hasAward = false;
        this.activityList = new GrowthActivity[0];
    }

    public GrowthActivityTaskData(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.hasAward = false;
        this.activityList = new GrowthActivity[0];
    }
}
