/*
 * Describes one group entry: an id, a name, a description, icon and task URLs, minimum and maximum
 * prices kept as strings, a task count and an array of child group ids. It converts these between
 * archive, Parcel and DPObject forms. TaskGroup nests these entries in groupList and calls
 * DECODER, CREATOR and toDPObjectArray here for each element. The archive reader and the parcel
 * reader use the same integer tag for every field, and writeToParcel writes those tags too,
 * closing with -1.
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

public class TaskGroupData extends BasicModel {

    public static final DecodingFactory<TaskGroupData> DECODER = new DecodingFactory<TaskGroupData>() {

        @Override
        public TaskGroupData[] createArray(int size) {
            return (new TaskGroupData[size]);
        }


        @Override
        public TaskGroupData createInstance(int type) {
            // Only the matching type number gives a present entry; any other type gives one with
            // isPresent false and default fields.
            if (type == 52070) {
                return new TaskGroupData();
            } else {
                return new TaskGroupData(false);
            }
        }

    };
    public static final Parcelable.Creator<TaskGroupData> CREATOR = new Parcelable.Creator<TaskGroupData>() {


        public TaskGroupData[] newArray(int size) {
            return new TaskGroupData[size];
        }


        public TaskGroupData createFromParcel(Parcel source) {
            // Any tag the parcel lacks leaves the constructor default in place: empty strings,
            // zero numbers and a zero-length childGroupIds.
            TaskGroupData object = new TaskGroupData();
            while (true) {
                int i = source.readInt();
                switch (i) {
                    default:
                        // unknown tags are skipped
                        break;
                    case 37815:
                        // Both price fields are strings in every form, so this class does no
                        // numeric parsing or checking of them.
                        object.minPrice = source.readString();
                        break;

                    case 62363:
                        object.iconUrl = source.readString();
                        break;
                    case 57265:
                        object.taskCount = source.readInt();
                        break;
                    case 10802:
                        object.groupName = source.readString();
                        break;
                    case 65200:
                        object.desp = source.readString();
                        break;
                    case 10902:
                        // createIntArray reads the length-prefixed layout that writeIntArray
                        // writes, so the two calls must stay paired.
                        object.childGroupIds = source.createIntArray();
                        break;
                    case 52539:
                        object.maxPrice = source.readString();
                        break;
                    case 19079:
                        object.groupId = source.readInt();
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 51701:
                        object.taskUrl = source.readString();
                        break;
                    // Returning on -1 leaves the parcel just past this entry, which lets
                    // TaskGroup's createTypedArray read several entries one after another.
                    case -1:
                        return object;
                }
            }
        }


    };
    /**
     * These are plain int ids, not nested TaskGroupData objects, so nothing here resolves them
     * into entries.
     */
    @SerializedName("childGroupIds")
    public int[] childGroupIds;
    @SerializedName("taskCount")
    public int taskCount;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("taskUrl")
    public String taskUrl;
    @SerializedName("maxPrice")
    public String maxPrice;
    @SerializedName("minPrice")
    public String minPrice;
    @SerializedName("desp")
    public String desp;
    @SerializedName("groupName")
    public String groupName;
    @SerializedName("groupId")
    public int groupId;

    /**
     * Every string starts empty and the id array starts with zero length, so none of these fields
     * begins as null.
     */
    public TaskGroupData() {
        this.isPresent = true;
        this.childGroupIds = new int[0];
        this.taskCount = 0;
        this.iconUrl = "";
        this.taskUrl = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.desp = "";
        this.groupName = "";
        this.groupId = 0;
    }


    public TaskGroupData(boolean isPresent) {
        this.isPresent = isPresent;
        this.childGroupIds = new int[0];
        this.taskCount = 0;
        this.iconUrl = "";
        this.taskUrl = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.desp = "";
        this.groupName = "";
        this.groupId = 0;
    }

    /**
     * No nested model is built here, so the depth argument does not change any field; the defaults
     * match the other constructors.
     */
    public TaskGroupData(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.childGroupIds = new int[0];
        this.taskCount = 0;
        this.iconUrl = "";
        this.taskUrl = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.desp = "";
        this.groupName = "";
        this.groupId = 0;
    }

    /**
     * TaskGroup.toDPObject calls this for its groupList. A null or empty input returns null, a
     * two-entry array gives two DPObjects in the same order, and null slots stay null.
     */
    public static DPObject[] toDPObjectArray(TaskGroupData[] array) {
        DPObject[] dpos = null;
        if (array != null && array.length > 0) {
            dpos = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpos[i] = array[i].toDPObject();
                } else {
                    dpos[i] = null;
                }
            }
        }
        return dpos;
    }


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int i = 0;
        // The loop runs while decoder.l() is positive. Ten cases each fill one field, and every
        // other positive value is passed on through decoder.k().
        while ((i = decoder.l()) > 0) {
            switch (i) {
                default:
                    decoder.k();
                    break;
                case 37815:
                    this.minPrice = decoder.i();
                    break;
                case 62363:
                    this.iconUrl = decoder.i();
                    break;
                case 57265:
                    this.taskCount = decoder.e();
                    break;
                case 10802:
                    this.groupName = decoder.i();
                    break;
                case 65200:
                    this.desp = decoder.i();
                    break;
                case 10902:
                    // decoder.m() fills the int array. The string fields use decoder.i() and the
                    // int fields use decoder.e(), following each field's type.
                    this.childGroupIds = decoder.m();
                    break;
                case 52539:
                    this.maxPrice = decoder.i();
                    break;
                case 19079:
                    this.groupId = decoder.e();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 51701:
                    this.taskUrl = decoder.i();
                    break;
            }
        }
    }


    public DPObject toDPObject() {
        // childGroupIds, the only array field, goes through a(name, value); every other field goes
        // through b(...). Keys match the @SerializedName names.
        return new DPObject("TaskGroupData").c()
                .b("isPresent", this.isPresent)
                .a("childGroupIds", this.childGroupIds)
                .b("taskCount", this.taskCount)
                .b("iconUrl", this.iconUrl)
                .b("taskUrl", this.taskUrl)
                .b("maxPrice", this.maxPrice)
                .b("minPrice", this.minPrice)
                .b("desp", this.desp)
                .b("groupName", this.groupName)
                .b("groupId", this.groupId)
                .a();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order here differs from the reader's case order. Each value is preceded by its
        // own tag, so a changed or added field needs the same tag in this method, in
        // createFromParcel and in decode.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10902);
        dest.writeIntArray(this.childGroupIds);
        dest.writeInt(57265);
        dest.writeInt(this.taskCount);
        dest.writeInt(62363);
        dest.writeString(this.iconUrl);
        dest.writeInt(51701);
        dest.writeString(this.taskUrl);
        dest.writeInt(52539);
        dest.writeString(this.maxPrice);
        dest.writeInt(37815);
        dest.writeString(this.minPrice);
        dest.writeInt(65200);
        dest.writeString(this.desp);
        dest.writeInt(10802);
        dest.writeString(this.groupName);
        dest.writeInt(19079);
        dest.writeInt(this.groupId);
        dest.writeInt(-1);
    }


}
