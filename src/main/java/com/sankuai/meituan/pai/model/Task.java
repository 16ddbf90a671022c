/*
 * Adds review and completion data (settle price, audit reason and status, a mall flag, a task mode
 * and a finish time) plus an array of TaskTag to BaseTask. It converts the whole task, including
 * inherited fields such as bookingStatus, taskIds, lat, lng and poiId, between Parcel, archive and
 * DPObject forms. writeToParcel writes each field as a key/value pair ended by -1, and CREATOR
 * reads them back into a default instance. DECODER creates instances and decode fills them, while
 * toDPObject and toDPObjectArray build DPObject trees. The inherited fields must be listed in all
 * three paths, and the tags go through TaskTag's CREATOR, DECODER and toDPObjectArray.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * Fields such as bookingStatus, expiredTime, taskIds, distance and poiId are not declared here but
 * are inherited, and this class still sets and serialises them.
 */
public class Task extends BaseTask {

    /**
     * Starts from the no-arg constructor, so when keys are absent bookingStatus stays -1, while
     * settlePrice and auditReason stay null.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }

        @Override
        public Task createFromParcel(Parcel source) {
            Task obj = new Task();
            // each value is preceded by its field key; -1 ends the record
            while (true) {
                int flag = source.readInt();
                if (flag == -1) {
                    break;
                }

                switch (flag) {
                    case 49177:
                        obj.bookingStatus = source.readInt();
                        break;
                    case 43502:
                        // Long fields must be read with readLong to match the writeLong calls,
                        // because reading the wrong width would shift every later key and value.
                        obj.expiredTime = source.readLong();
                        break;
                    case 9838:
                        obj.bookingId = source.readInt();
                        break;
                    case 17936:
                        obj.bookingTimeRemain = source.readInt();
                        break;
                    case 39596:
                        // createLongArray reads the length written by writeLongArray and allocates
                        // the array from it.
                        obj.taskIds = source.createLongArray();
                        break;
                    case 39620:
                        obj.distance = source.readInt();
                        break;
                    case 42455:
                        obj.notFoundPrice = source.readString();
                        break;
                    case 52539:
                        obj.maxPrice = source.readString();
                        break;
                    case 37815:
                        obj.minPrice = source.readString();
                        break;
                    case 8291:
                        obj.address = source.readString();
                        break;
                    case 41374:
                        obj.lat = source.readLong();
                        break;
                    case 41764:
                        obj.lng = source.readLong();
                        break;
                    case 14983:
                        obj.neighborPoiId = source.readLong();
                        break;
                    case 41222:
                        obj.pointName = source.readString();
                        break;
                    case 22363:
                        obj.poiId = source.readLong();
                        break;
                    case 16489:
                        obj.settlePrice = source.readString();
                        break;
                    case 43443:
                        obj.auditReason = source.readString();
                        break;
                    case 58745:
                        obj.auditStatus = source.readInt();
                        break;
                    case 63546:
                        // isMallTask is carried as an int, and only 1 reads back as true.
                        obj.isMallTask = source.readInt() == 1;
                        break;
                    case 61362:
                        obj.doTaskMode = source.readInt();
                        break;
                    case 38562:
                        obj.finishTime = source.readLong();
                        break;
                    case 13359:
                        // Elements are rebuilt by TaskTag.CREATOR, which pairs with
                        // writeTypedArray in writeToParcel.
                        obj.tags = source.createTypedArray(TaskTag.CREATOR);
                        break;
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                }
            }

            return obj;
        }
    };

    /**
     * Creates instances for archive decoding: type 43394 gives a present Task, and any other type
     * gives one with isPresent false.
     */
    public static final DecodingFactory<Task> DECODER = new DecodingFactory<Task>() {
        public Task[] createArray(int size) {
            return new Task[size];
        }

        public Task createInstance(int type) {
            return (type == 43394) ? new Task() : new Task(false);
        }
    };


    /**
     * 标签数组
     */
    @SerializedName("tags")
    public TaskTag[] tags;

    /**
     * No constructor sets this, so it is null until it is read from a parcel or decoded, and the
     * same holds for auditReason.
     */
    @SerializedName("settlePrice")
    public String settlePrice;

    @SerializedName("auditReason")
    public String auditReason;

    /**
     * Not set by the constructors, so it starts at 0, just as doTaskMode starts at 0, finishTime
     * at 0 and isMallTask at false.
     */
    @SerializedName("auditStatus")
    public int auditStatus;

    @SerializedName("isMallTask")
    public boolean isMallTask;

    @SerializedName("doTaskMode")
    public int doTaskMode;

    @SerializedName("finishTime")
    public long finishTime;


    /**
     * A null or zero-length input returns null, and null elements stay null at their index.
     */
    public static DPObject[] toDPObjectArray(Task[] arr) {

        DPObject[] result = null;
        if (arr != null && arr.length > 0) {
            result = new DPObject[arr.length];
            for (int i = 0, len = arr.length; i < len; i++) {
                if (arr[i] != null)
                    result[i] = arr[i].toDPObject();
                else
                    result[i] = null;
            }
        }
        return result;
    }

    /**
     * bookingStatus starts at -1, while the other inherited numbers start at 0. Inherited strings
     * start empty, and taskIds and tags start as empty arrays. This class's own fields other than
     * tags keep Java defaults, so settlePrice and auditReason are null.
     */
    public Task() {
        this.isPresent = true;
        this.bookingStatus = -1;
        this.expiredTime = 0L;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.taskIds = new long[0];
        this.distance = 0;
        this.notFoundPrice = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0L;
        this.lng = 0L;
        this.neighborPoiId = 0L;
        this.pointName = "";
        this.poiId = 0L;
        this.tags = new TaskTag[0];
    }

    public Task(boolean isPresent) {
        this.isPresent = isPresent;
        this.bookingStatus = -1;
        this.expiredTime = 0L;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.taskIds = new long[0];
        this.distance = 0;
        this.notFoundPrice = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0L;
        this.lng = 0L;
        this.neighborPoiId = 0L;
        this.pointName = "";
        this.poiId = 0L;
        this.tags = new TaskTag[0];
    }

    /**
     * The int argument is ignored; the result matches Task(isPresent).
     */
    public Task(boolean isPresent, int flag) {
        this.isPresent = isPresent;
        this.bookingStatus = -1;
        this.expiredTime = 0L;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.taskIds = new long[0];
        this.distance = 0;
        this.notFoundPrice = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0L;
        this.lng = 0L;
        this.neighborPoiId = 0L;
        this.pointName = "";
        this.poiId = 0L;
        this.tags = new TaskTag[0];
    }

    /**
     * Uses the same keys as the parcel format. The loop ends when decoder.l() gives zero or less,
     * and a key seen twice keeps the later value.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        while (true) {
            int flag = decoder.l();
            if (flag <= 0) {
                break;
            }

            switch (flag) {
                case 49177:
                    this.bookingStatus = decoder.e();
                    break;
                case 43502:
                    this.expiredTime = decoder.f();
                    break;
                case 9838:
                    this.bookingId = decoder.e();
                    break;
                case 17936:
                    this.bookingTimeRemain = decoder.e();
                    break;
                case 39596:
                    this.taskIds = decoder.n();
                    break;
                case 39620:
                    this.distance = decoder.e();
                    break;
                case 42455:
                    this.notFoundPrice = decoder.i();
                    break;
                case 52539:
                    this.maxPrice = decoder.i();
                    break;
                case 37815:
                    this.minPrice = decoder.i();
                    break;
                case 8291:
                    this.address = decoder.i();
                    break;
                case 41374:
                    this.lat = decoder.f();
                    break;
                case 41764:
                    this.lng = decoder.f();
                    break;
                case 14983:
                    this.neighborPoiId = decoder.f();
                    break;
                case 41222:
                    this.pointName = decoder.i();
                    break;
                case 22363:
                    this.poiId = decoder.f();
                    break;
                case 16489:
                    this.settlePrice = decoder.i();
                    break;
                case 43443:
                    this.auditReason = decoder.i();
                    break;
                case 58745:
                    this.auditStatus = decoder.e();
                    break;
                case 63546:
                    this.isMallTask = decoder.d();
                    break;
                case 61362:
                    this.doTaskMode = decoder.e();
                    break;
                case 38562:
                    this.finishTime = decoder.f();
                    break;
                case 13359:
                    // Tag elements are created through TaskTag.DECODER, which replaces the empty
                    // default array.
                    this.tags = decoder.c(TaskTag.DECODER);
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;

                // Unlisted keys go to decoder.k(), and decoding continues with the next key.
                default:
                    decoder.k();
                    break;
            }
        }

    }

    /**
     * The long fields expiredTime, lat, lng, neighborPoiId, poiId and finishTime are passed
     * through .d(...), while the int, String, boolean and array fields, including the long[]
     * taskIds, go through .b(...). An empty tags array reaches the DPObject as null via
     * TaskTag.toDPObjectArray.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("Task")
                .c()
                .b("isPresent", this.isPresent)
                .b("bookingStatus", this.bookingStatus)
                .d("expiredTime", this.expiredTime)
                .b("bookingId", this.bookingId)
                .b("bookingTimeRemain", this.bookingTimeRemain)
                .b("taskIds", this.taskIds)
                .b("distance", this.distance)
                .b("notFoundPrice", this.notFoundPrice)
                .b("maxPrice", this.maxPrice)
                .b("minPrice", this.minPrice)
                .b("address", this.address)
                .d("lat", this.lat)
                .d("lng", this.lng)
                .d("neighborPoiId", this.neighborPoiId)
                .b("pointName", this.pointName)
                .d("poiId", this.poiId)
                .b("settlePrice", this.settlePrice)
                .b("auditReason", this.auditReason)
                .b("auditStatus", this.auditStatus)
                .b("isMallTask", this.isMallTask)
                .b("doTaskMode", this.doTaskMode)
                .d("finishTime", this.finishTime)
                .b("tags", TaskTag.toDPObjectArray(this.tags))
                .a();
    }

    /**
     * Writes isPresent, then the inherited fields, then this class's own fields. Only the pairing
     * of each key with its value matters, because CREATOR dispatches by key. Each value type here
     * must match the read for that key in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(49177);
        dest.writeInt(this.bookingStatus);

        dest.writeInt(43502);
        dest.writeLong(this.expiredTime);

        dest.writeInt(9838);
        dest.writeInt(this.bookingId);

        dest.writeInt(17936);
        dest.writeInt(this.bookingTimeRemain);

        dest.writeInt(39596);
        // writeLongArray writes the length before the elements, which createLongArray relies on.
        dest.writeLongArray(this.taskIds);

        dest.writeInt(39620);
        dest.writeInt(this.distance);

        dest.writeInt(42455);
        dest.writeString(this.notFoundPrice);

        dest.writeInt(52539);
        dest.writeString(this.maxPrice);

        dest.writeInt(37815);
        dest.writeString(this.minPrice);

        dest.writeInt(8291);
        dest.writeString(this.address);

        dest.writeInt(41374);
        dest.writeLong(this.lat);

        dest.writeInt(41764);
        dest.writeLong(this.lng);

        dest.writeInt(14983);
        dest.writeLong(this.neighborPoiId);

        dest.writeInt(41222);
        dest.writeString(this.pointName);

        dest.writeInt(22363);
        dest.writeLong(this.poiId);

        dest.writeInt(16489);
        // settlePrice and auditReason may be null here, since no constructor sets them;
        // writeString accepts null, and readString then returns null.
        dest.writeString(this.settlePrice);

        dest.writeInt(43443);
        dest.writeString(this.auditReason);

        dest.writeInt(58745);
        dest.writeInt(this.auditStatus);

        dest.writeInt(63546);
        dest.writeInt(this.isMallTask ? 1 : 0);

        dest.writeInt(61362);
        dest.writeInt(this.doTaskMode);

        dest.writeInt(38562);
        dest.writeLong(this.finishTime);

        dest.writeInt(13359);
        // The elements are written through their own writeToParcel, and CREATOR reads them back
        // with TaskTag.CREATOR.
        dest.writeTypedArray(this.tags, flag);

        // The -1 must stay last, because CREATOR's loop stops only on it.
        dest.writeInt(-1);
    }

}
