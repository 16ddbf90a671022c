/*
 * Holds a growth activity (an id, a title, a content string and a list of UserGrowthTask entries)
 * in three forms: DECODER builds it and decode fills it from an archive, CREATOR and writeToParcel
 * carry it through a Parcel as id-value pairs ending with -1, and toDPObject copies it into a
 * DPObject. Nested tasks go through UserGrowthTask's own CREATOR, DECODER and toDPObjectArray, so
 * that type's format sits inside this one.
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

public class GrowthActivity extends BasicModel {
    @SerializedName("activityId")
    public String activityId;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("growthTaskList")
    public UserGrowthTask[] growthTaskList;

    public static final DecodingFactory<GrowthActivity> DECODER = new DecodingFactory<GrowthActivity>() {
        public GrowthActivity[] newArray(int size) {
            return new GrowthActivity[size];
        }

        // 47994 is the archive hash of this class; any other hash yields a placeholder marked as not present
        public GrowthActivity create(int index) {
            if (index == 47994) {
                return new GrowthActivity();
            } else {
                return new GrowthActivity(false);
            }
        }

        @Override
        public GrowthActivity createInstance(int arg0) {
            return create(arg0);
        }

        @Override
        public GrowthActivity[] createArray(int count) {
            return newArray(count);
        }
    };

    public static final Parcelable.Creator<GrowthActivity> CREATOR = new Parcelable.Creator<GrowthActivity>() {
        @Override
        public GrowthActivity[] newArray(int size) {
            return new GrowthActivity[size];
        }

        // Starts from a present instance with default fields and reads id-value pairs until the id
        // -1 returns it. writeToParcel emits activityId, growthTaskList, content and title in that
        // order, while the cases here are arranged differently. This works because each id selects
        // its own case, but each case has to read the same type that was written after that id.
        @Override
        public GrowthActivity createFromParcel(Parcel parcel) {
            GrowthActivity model = new GrowthActivity();
            while (true) {
                int flag = parcel.readInt();
                switch (flag) {
                    case 2633:
                        // Only 1 reads as true, matching the 1 or 0 writeToParcel writes.
                        model.isPresent = parcel.readInt() == 1;
                        break;
                    case 3278:
                        model.content = parcel.readString();
                        break;
                    case 3729:
                        model.activityId = parcel.readString();
                        break;
                    case 9420:
                        model.title = parcel.readString();
                        break;
                    case 58825:
                        model.growthTaskList = parcel.createTypedArray(UserGrowthTask.CREATOR);
                        break;
                    case -1:
                        return model;
                }
            }
        }
    };

    /**
     * Assigns archive members by hash until readMemberHash gives zero or less, then returns. An
     * unknown hash falls to the default branch, whose skipAny consumes its value so the next hash
     * is read correctly. Any member not in the archive keeps its constructor default.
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
                case 3278:
                    this.content = unarchiver.readString();
                    break;
                case 3729:
                    this.activityId = unarchiver.readString();
                    break;
                case 9420:
                    this.title = unarchiver.readString();
                    break;
                case 58825:
                    this.growthTaskList = unarchiver.readArray(UserGrowthTask.DECODER);
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);

        out.writeInt(3729);
        out.writeString(activityId);

        out.writeInt(58825);
        out.writeTypedArray(this.growthTaskList, flags);

        out.writeInt(3278);
        out.writeString(content);

        out.writeInt(9420);
        out.writeString(title);

        // The -1 is what ends the reading loop in createFromParcel.
        out.writeInt(-1);
    }

    /**
     * A null or empty input returns null. Null entries are copied as null, so a one-element array
     * holding null gives a one-element array holding null.
     */
    public static DPObject[] toDPObjectArray(GrowthActivity[] array) {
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

    public DPObject toDPObject() {
        return new DPObject("GrowthActivity")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putString("activityId", this.activityId)
                .putArray("growthTaskList", UserGrowthTask.toDPObjectArray(this.growthTaskList))
                .putString("content", this.content)
                .putString("title", this.title)
                .generate();
    }

    /**
     * Defaults keep every reference non-null: empty strings and a zero-length task list.
     */
    public GrowthActivity() {
        this.isPresent = true;
        this.activityId = "";
        this.growthTaskList = new UserGrowthTask[0];
        this.content = "";
        this.title = "";
    }

    /**
     * Same defaults with isPresent chosen by the caller; DECODER.create passes false for a
     * non-matching hash.
     */
    public GrowthActivity(boolean isPresent) {
        this.isPresent = isPresent;
        this.activityId = "";
        this.growthTaskList = new UserGrowthTask[0];
        this.content = "";
        this.title = "";
    }

    public GrowthActivity(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.activityId = "";
        this.growthTaskList = new UserGrowthTask[0];
        this.content = "";
        this.title = "";
    }
}
