/*
 * Holds one submitted task as a flat record: ids (taskId, poiId), text fields such as address,
 * price, income and times, an int status, plus arrays of TaskTag and TaskSubmittedComp. It follows
 * the same tagged scheme as its nested types. createFromParcel and decode map the same 12 tag
 * numbers to the same fields, and writeToParcel emits exactly those 12 tags ending with -1.
 * toDPObject builds a DPObject keyed by field name. Nested arrays are handed to TaskTag and
 * TaskSubmittedComp through their CREATOR, DECODER and toDPObjectArray, so each nested element is
 * read and written by its own class.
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

public class TaskSubmittedDetail extends BasicModel {
    public static final DecodingFactory<TaskSubmittedDetail> DECODER = new DecodingFactory<TaskSubmittedDetail>() {
        public TaskSubmittedDetail[] createArray(int size) {
            return new TaskSubmittedDetail[size];
        }

        public TaskSubmittedDetail createInstance(int type) {
            // Type 2730 gives a present instance; any other type gives defaults with isPresent
            // false.
            return type == 2730 ? new TaskSubmittedDetail() : new TaskSubmittedDetail(false);
        }
    };
    public static final Parcelable.Creator<TaskSubmittedDetail> CREATOR = new Parcelable.Creator<TaskSubmittedDetail>() {
        // Starts from defaults and reads tag/value pairs until -1, so missing tags leave defaults
        // in place. Every tag written by writeToParcel has a case here, which keeps the values
        // aligned since none carries a length.
        public TaskSubmittedDetail createFromParcel(Parcel parcel) {
            TaskSubmittedDetail obj = new TaskSubmittedDetail();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                boolean present;
                switch (i) {
                    case 1343:
                        obj.status = parcel.readInt();
                        break;
                    case 2633:
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 6336:
                        obj.income = parcel.readString();
                        break;
                    case 8291:
                        obj.address = parcel.readString();
                        break;
                    case 13359:
                        // Both nested arrays are built through their element CREATOR, matching
                        // writeTypedArray on the writing side.
                        obj.tags = parcel.createTypedArray(TaskTag.CREATOR);
                        break;
                    case 15102:
                        obj.taskId = parcel.readInt();
                        break;
                    case 22363:
                        obj.poiId = parcel.readInt();
                        break;
                    case 41222:
                        obj.pointName = parcel.readString();
                        break;
                    case 46870:
                        obj.price = parcel.readString();
                        break;
                    case 48947:
                        obj.submitTime = parcel.readString();
                        break;
                    case 55413:
                        obj.createTime = parcel.readString();
                        break;
                    case 61284:
                        obj.submittedComps = parcel.createTypedArray(TaskSubmittedComp.CREATOR);
                        break;
                    default:
                        break;
                }
            }
        }

        public TaskSubmittedDetail[] newArray(int size) {
            return new TaskSubmittedDetail[size];
        }
    };
    @SerializedName("address")
    public String address;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("income")
    public String income;
    @SerializedName("pointName")
    public String pointName;
    @SerializedName("poiId")
    public int poiId;
    @SerializedName("price")
    public String price;
    @SerializedName("status")
    public int status;
    @SerializedName("submitTime")
    public String submitTime;
    /**
     * Each element is a full TaskSubmittedComp, parcelled and decoded by that class's own CREATOR
     * and DECODER.
     */
    @SerializedName("submittedComps")
    public TaskSubmittedComp[] submittedComps;
    @SerializedName("taskId")
    public int taskId;
    @SerializedName("tags")
    public TaskTag[] tags;

    /**
     * The three constructors share the same defaults and differ only in isPresent. Strings start
     * empty, ints start at 0, and the two arrays start as zero-length arrays so that later
     * conversions get an array rather than null.
     */
    public TaskSubmittedDetail(boolean isReady) {
        this.isPresent = isReady;
        this.submittedComps = new TaskSubmittedComp[0];
        this.status = 0;
        this.price = "";
        this.income = "";
        this.tags = new TaskTag[0];
        this.submitTime = "";
        this.createTime = "";
        this.taskId = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    public TaskSubmittedDetail() {
        this.isPresent = true;
        this.submittedComps = new TaskSubmittedComp[0];
        this.status = 0;
        this.price = "";
        this.income = "";
        this.tags = new TaskTag[0];
        this.submitTime = "";
        this.createTime = "";
        this.taskId = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    /**
     * Produces the same defaults regardless of version; only isReady affects the result.
     */
    public TaskSubmittedDetail(boolean isReady, int version) {
        int i = version + 1;
        this.isPresent = isReady;
        this.submittedComps = new TaskSubmittedComp[0];
        this.status = 0;
        this.price = "";
        this.income = "";
        this.tags = new TaskTag[0];
        this.submitTime = "";
        this.createTime = "";
        this.taskId = 0;
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
    }

    /**
     * Null or zero-length input returns null instead of an empty array. Null elements stay null at
     * their index, so positions match the input.
     */
    public static DPObject[] toDPObjectArray(TaskSubmittedDetail[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    /**
     * Continues while the int read is positive; zero or below returns. Each case matches a tag in
     * createFromParcel, and values without a case fall to the default branch. Fields not in the
     * stream keep their constructor values.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case 1343:
                        this.status = decoder.e();
                        break;
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 6336:
                        this.income = decoder.i();
                        break;
                    case 8291:
                        this.address = decoder.i();
                        break;
                    case 13359:
                        this.tags = decoder.c(TaskTag.DECODER);
                        break;
                    case 15102:
                        this.taskId = decoder.e();
                        break;
                    case 22363:
                        this.poiId = decoder.e();
                        break;
                    case 41222:
                        this.pointName = decoder.i();
                        break;
                    case 46870:
                        this.price = decoder.i();
                        break;
                    case 48947:
                        this.submitTime = decoder.i();
                        break;
                    case 55413:
                        this.createTime = decoder.i();
                        break;
                    case 61284:
                        // Nested components go through TaskSubmittedComp.DECODER, which turns type
                        // 44079 into present objects and anything else into placeholders.
                        this.submittedComps = decoder.c(TaskSubmittedComp.DECODER);
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // submittedComps goes through TaskSubmittedComp.toDPObjectArray, which returns null for an
        // empty array. So the default zero-length array appears as null under "submittedComps"
        // rather than as an empty list.
        return new DPObject("TaskSubmittedDetail").c().b("isPresent", this.isPresent).b("submittedComps", TaskSubmittedComp.toDPObjectArray(this.submittedComps)).b("status", this.status).b("price", this.price).b("income", this.income).b("tags", TaskTag.toDPObjectArray(this.tags)).b("submitTime", this.submitTime).b("createTime", this.createTime).b("taskId", this.taskId).b("address", this.address).b("pointName", this.pointName).b("poiId", this.poiId).a();
    }

    /**
     * Writes the 12 tag/value pairs, with isPresent as 1 or 0 to match the == 1 check when
     * reading. The final -1 is required to end the reader's loop.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(61284);
        out.writeTypedArray(this.submittedComps, flags);
        out.writeInt(1343);
        out.writeInt(this.status);
        out.writeInt(46870);
        out.writeString(this.price);
        out.writeInt(6336);
        out.writeString(this.income);
        out.writeInt(13359);
        out.writeTypedArray(this.tags, flags);
        out.writeInt(48947);
        out.writeString(this.submitTime);
        out.writeInt(55413);
        out.writeString(this.createTime);
        out.writeInt(15102);
        out.writeInt(this.taskId);
        out.writeInt(8291);
        out.writeString(this.address);
        out.writeInt(41222);
        out.writeString(this.pointName);
        out.writeInt(22363);
        out.writeInt(this.poiId);
        out.writeInt(-1);
    }
}
