/*
 * Holds one task group type entry (type code, group ids, task count, icon URL, price range,
 * description and name) and moves it between three forms: a tagged binary archive read by decode,
 * an Android Parcel written by writeToParcel and read back by CREATOR, and a DPObject built by
 * toDPObject. The Parcel and archive forms are both a run of integer tags, each followed by one
 * value, so the reader dispatches on the tag and field order does not matter. The Parcel stream
 * ends with the tag -1, while decode stops at any tag of zero or below. Every constructor fills
 * every field with empty, non-null defaults, so a partly filled stream still leaves usable values.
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

public class TaskGroupTypeData extends BasicModel {
    /**
     * Factory the archive reader uses to create instances: only the tag 32024 yields an object
     * with isPresent true, and any other tag yields one marked absent through the boolean
     * constructor.
     */
    public static final DecodingFactory<TaskGroupTypeData> DECODER = new DecodingFactory<TaskGroupTypeData>() {
        @Override
        public TaskGroupTypeData[] createArray(int i) {
            return new TaskGroupTypeData[i];
        }

        @Override
        public TaskGroupTypeData createInstance(int type) {
            if (type == 32024) {
                return new TaskGroupTypeData();
            }
            return new TaskGroupTypeData(false);
        }
    };

    public static final Parcelable.Creator<TaskGroupTypeData> CREATOR = new Parcelable.Creator<TaskGroupTypeData>() {
        @Override
        public TaskGroupTypeData createFromParcel(Parcel source) {
            // Starts from the default instance, so any field whose tag never appears keeps its
            // empty default.
            TaskGroupTypeData obj = new TaskGroupTypeData();
            while (true) {
                int i = source.readInt();
                // -1 is the terminator that writeToParcel writes last, so reading stops here and
                // the object is returned.
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        // Booleans travel as ints, matching writeToParcel's isPresent ? 1 : 0;
                        // only 1 reads as true.
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 15767:
                        // createIntArray reads back an array written by writeIntArray, including
                        // its length.
                        obj.groupIds = source.createIntArray();
                        break;
                    case 34632:
                        obj.typeName = source.readString();
                        break;
                    case 36620:
                        obj.type = source.readInt();
                        break;
                    case 37815:
                        obj.minPrice = source.readDouble();
                        break;
                    case 52539:
                        obj.maxPrice = source.readDouble();
                        break;
                    case 57265:
                        obj.taskCount = source.readInt();
                        break;
                    case 62363:
                        obj.iconUrl = source.readString();
                        break;
                    case 65200:
                        obj.desp = source.readString();
                        break;
                }
            }
        }

        @Override
        public TaskGroupTypeData[] newArray(int size) {
            return new TaskGroupTypeData[size];
        }
    };

    @SerializedName("type")
    public int type;
    @SerializedName("groupIds")
    public int[] groupIds;
    @SerializedName("taskCount")
    public int taskCount;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("maxPrice")
    public double maxPrice;
    @SerializedName("minPrice")
    public double minPrice;
    @SerializedName("desp")
    public String desp;
    @SerializedName("typeName")
    public String typeName;

    /**
     * Default instance marked present, with strings empty and groupIds a zero-length array, so a
     * fresh object never exposes null.
     */
    public TaskGroupTypeData() {
        this.isPresent = true;
        this.type = 0;
        this.groupIds = new int[0];
        this.taskCount = 0;
        this.iconUrl = "";
        this.maxPrice = 0.0;
        this.minPrice = 0.0;
        this.desp = "";
        this.typeName = "";
    }

    /**
     * Same defaults, but the caller chooses isPresent; DECODER passes false for unrecognised type
     * tags.
     */
    public TaskGroupTypeData(boolean isPresent) {
        this.isPresent = isPresent;
        this.type = 0;
        this.groupIds = new int[0];
        this.taskCount = 0;
        this.iconUrl = "";
        this.maxPrice = 0.0;
        this.minPrice = 0.0;
        this.desp = "";
        this.typeName = "";
    }

    /**
     * Gives the same defaults as the boolean constructor, whatever flag is.
     */
    public TaskGroupTypeData(boolean isPresent, int flag) {
        flag++;
        this.isPresent = isPresent;
        this.type = 0;
        this.groupIds = new int[0];
        this.taskCount = 0;
        this.iconUrl = "";
        this.maxPrice = 0.0;
        this.minPrice = 0.0;
        this.desp = "";
        this.typeName = "";
    }

    /**
     * Converts element by element and keeps positions, so a null element becomes a null slot,
     * while a null or empty input gives null rather than an empty array. Example: [a, null] gives
     * [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(TaskGroupTypeData[] array) {
        DPObject[] result;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, length = array.length; i < length; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            // The value read here is dispatched as a field tag, and the loop ends on a tag of zero
            // or below.
            int i = archiver.l();
            if (i <= 0)
                break;
            switch (i) {
                case 2633:
                    this.isPresent = archiver.d();
                    break;
                case 15767:
                    this.groupIds = archiver.m();
                    break;
                case 34632:
                    this.typeName = archiver.i();
                    break;
                case 36620:
                    this.type = archiver.e();
                    break;
                case 37815:
                    // Tag 37815 is minPrice and 52539 is maxPrice, the same pairing the Parcel
                    // reader uses; swapping them on one side would invert the price range.
                    this.minPrice = archiver.g();
                    break;
                case 52539:
                    this.maxPrice = archiver.g();
                    break;
                case 57265:
                    this.taskCount = archiver.e();
                    break;
                case 62363:
                    this.iconUrl = archiver.i();
                    break;
                case 65200:
                    this.desp = archiver.i();
                    break;
                default:
                    // Any tag not listed goes to the default branch instead of failing the decode.
                    archiver.k();
            }
        }
    }

    public DPObject toDPObject() {
        // Builds a DPObject named TaskGroupTypeData with every field, isPresent included, under
        // its JSON key.
        return new DPObject("TaskGroupTypeData").c().b("isPresent", this.isPresent).b("type", this.type).a("groupIds", this.groupIds).b("taskCount", this.taskCount).b("iconUrl", this.iconUrl).b("maxPrice", this.maxPrice).b("minPrice", this.minPrice).b("desp", this.desp).b("typeName", this.typeName).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as a tag followed by its value. The order differs from CREATOR's
        // switch, which works because the reader dispatches on tags, but each tag must be paired
        // with the same kind of read on both sides.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(36620);
        dest.writeInt(this.type);

        dest.writeInt(15767);
        dest.writeIntArray(this.groupIds);

        dest.writeInt(57265);
        dest.writeInt(this.taskCount);

        dest.writeInt(62363);
        dest.writeString(this.iconUrl);

        dest.writeInt(52539);
        dest.writeDouble(this.maxPrice);

        dest.writeInt(37815);
        dest.writeDouble(this.minPrice);

        dest.writeInt(65200);
        dest.writeString(this.desp);

        dest.writeInt(34632);
        dest.writeString(this.typeName);

        // Terminator; without it createFromParcel would keep reading past this object.
        dest.writeInt(-1);
    }
}
