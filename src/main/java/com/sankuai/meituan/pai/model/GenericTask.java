/*
 * Carries one task record, made of the fields it inherits from Task plus a fields string, a user
 * task id, a status, a type and arrays of road directions and coordinates, and converts it between
 * three forms. DECODER creates instances for the archive reader, and decode(Unarchiver) fills one
 * from a stream of member hashes and values. CREATOR and writeToParcel move it through an Android
 * Parcel as int ids, each followed by a value, with -1 at the end; toDPObject copies it into a
 * DPObject keyed by field name. A numeric id names the same field in the archive and in the
 * parcel, so the two switch tables and the write sequence must change together. Every constructor
 * sets the same defaults apart from isPresent, so a field missing from an incoming stream keeps
 * its default.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class GenericTask extends Task {
    /**
     * Each of the six fields declared here is read from JSON under the same name by Gson, carried
     * under a fixed id by the parcel and archive code, and put under that same name by toDPObject;
     * the other fields used below are inherited.
     */
    @SerializedName("fields")
    public String fields;

    @SerializedName("userTaskId")
    public long userTaskId;

    @SerializedName("status")
    public int status;

    @SerializedName("type")
    public String type;

    /**
     * Arrays start as zero-length in every constructor, so a fresh instance never holds null here;
     * decoding replaces the whole array rather than appending to it.
     */
    @SerializedName("directions")
    public RoadDirection[] directions;

    @SerializedName("points")
    public RoadCoordinate[] points;

    /**
     * Factory the archive reader calls to build instances and arrays; createInstance and
     * createArray only forward to create and newArray, so the class-hash check in create governs
     * every instance it makes.
     */
    public static final DecodingFactory<GenericTask> DECODER = new DecodingFactory<GenericTask>() {
        public GenericTask[] newArray(int size) {
            return new GenericTask[size];
        }

        // 13103 is the archive hash of this class; any other hash yields a placeholder marked as not present
        public GenericTask create(int index) {
            if (index == 13103) {
                return new GenericTask();
            } else {
                return new GenericTask(false);
            }
        }

        @Override
        public GenericTask[] createArray(int size) {
            return newArray(size);
        }

        @Override
        public GenericTask createInstance(int index) {
            return create(index);
        }
    };

    /**
     * Rebuilds a GenericTask from a Parcel laid out by writeToParcel.
     */
    public static final Parcelable.Creator<GenericTask> CREATOR = new Parcelable.Creator<GenericTask>() {
        @Override
        public GenericTask[] newArray(int size) {
            return new GenericTask[size];
        }

        // Starts from the no-argument constructor, so isPresent is true and every field keeps its
        // default until its id turns up. Ids may arrive in any order because each one picks its
        // own case. Each case must read the same type that writeToParcel wrote after that id,
        // because the id is the only thing telling the loop what kind of value comes next, and a
        // mismatch shifts every later read.
        @Override
        public GenericTask createFromParcel(Parcel source) {
            GenericTask genericTask = new GenericTask();
            int flag;
            // each value is preceded by its field id; -1 ends the record
            while ((flag = source.readInt()) != -1) {
                switch (flag) {
                    case 2633:
                        // Booleans travel as ints; only 1 reads as true, matching the 1 or 0 that
                        // writeToParcel writes.
                        genericTask.isPresent = source.readInt() == 1;
                        break;
                    case 49177:
                        genericTask.bookingStatus = source.readInt();
                        break;
                    case 43502:
                        genericTask.expiredTime = source.readLong();
                        break;
                    case 9838:
                        genericTask.bookingId = source.readInt();
                        break;
                    case 17936:
                        genericTask.bookingTimeRemain = source.readInt();
                        break;
                    case 39596:
                        // createLongArray reads back the array writeLongArray wrote; the
                        // createTypedArray calls below do the same for writeTypedArray, building
                        // each element through that element type's CREATOR.
                        genericTask.taskIds = source.createLongArray();
                        break;
                    case 39620:
                        genericTask.distance = source.readInt();
                        break;
                    case 42455:
                        genericTask.notFoundPrice = source.readString();
                        break;
                    case 52539:
                        genericTask.maxPrice = source.readString();
                        break;
                    case 37815:
                        genericTask.minPrice = source.readString();
                        break;
                    case 8291:
                        genericTask.address = source.readString();
                        break;
                    case 41374:
                        genericTask.lat = source.readLong();
                        break;
                    case 41764:
                        genericTask.lng = source.readLong();
                        break;
                    case 14983:
                        genericTask.neighborPoiId = source.readLong();
                        break;
                    case 41222:
                        genericTask.pointName = source.readString();
                        break;
                    case 22363:
                        genericTask.poiId = source.readLong();
                        break;
                    case 16489:
                        genericTask.settlePrice = source.readString();
                        break;
                    case 43443:
                        genericTask.auditReason = source.readString();
                        break;
                    case 58745:
                        genericTask.auditStatus = source.readInt();
                        break;
                    case 63546:
                        genericTask.isMallTask = source.readInt() == 1;
                        break;
                    case 61362:
                        genericTask.doTaskMode = source.readInt();
                        break;
                    case 38562:
                        genericTask.finishTime = source.readLong();
                        break;
                    case 13359:
                        genericTask.tags = source.createTypedArray(TaskTag.CREATOR);
                        break;
                    case 51900:
                        genericTask.fields = source.readString();
                        break;
                    case 55972:
                        genericTask.userTaskId = source.readLong();
                        break;
                    case 1343:
                        genericTask.status = source.readInt();
                        break;
                    case 36620:
                        genericTask.type = source.readString();
                        break;
                    case 58804:
                        genericTask.directions = source.createTypedArray(RoadDirection.CREATOR);
                        break;
                    case 39311:
                        genericTask.points = source.createTypedArray(RoadCoordinate.CREATOR);
                        break;
                }
            }
            return genericTask;
        }
    };

    /**
     * Fills this instance from an archive by reading member hashes until one is zero or negative,
     * and gives the value that follows each hash to the field with that id, the same id the parcel
     * format uses for it. Members the archive lacks keep the constructor defaults. Both booleans
     * are read with readBoolean here, unlike the 1/0 ints of the parcel.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int flag = unarchiver.readMemberHash();
            if (flag <= 0) {
                break;
            }

            switch (flag) {
                // default is listed first yet, as in any Java switch, runs only when no case
                // matches. skipAny consumes the unknown value so the next readMemberHash lands on
                // a hash again, which lets archives with extra members still decode.
                default:
                    unarchiver.skipAny();
                    break;
                case 2633:
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 49177:
                    bookingStatus = unarchiver.readInt();
                    break;
                case 43502:
                    expiredTime = unarchiver.readLong();
                    break;
                case 9838:
                    this.bookingId = unarchiver.readInt();
                    break;
                case 17936:
                    bookingTimeRemain = unarchiver.readInt();
                    break;
                case 39596:
                    taskIds = unarchiver.readLongArray();
                    break;
                case 39620:
                    distance = unarchiver.readInt();
                    break;
                case 42455:
                    notFoundPrice = unarchiver.readString();
                    break;
                case 52539:
                    maxPrice = unarchiver.readString();
                    break;
                case 37815:
                    minPrice = unarchiver.readString();
                    break;
                case 8291:
                    address = unarchiver.readString();
                    break;
                case 41374:
                    lat = unarchiver.readLong();
                    break;
                case 41764:
                    lng = unarchiver.readLong();
                    break;
                case 14983:
                    this.neighborPoiId = unarchiver.readLong();
                    break;
                case 41222:
                    pointName = unarchiver.readString();
                    break;
                case 22363:
                    this.poiId = unarchiver.readLong();
                    break;
                case 16489:
                    settlePrice = unarchiver.readString();
                    break;
                case 43443:
                    this.auditReason = unarchiver.readString();
                    break;
                case 58745:
                    this.auditStatus = unarchiver.readInt();
                    break;
                case 63546:
                    this.isMallTask = unarchiver.readBoolean();
                    break;
                case 61362:
                    this.doTaskMode = unarchiver.readInt();
                    break;
                case 38562:
                    this.finishTime = unarchiver.readLong();
                    break;
                // Nested arrays are decoded element by element through each type's DECODER and
                // replace the defaults outright.
                case 13359:
                    this.tags = unarchiver.readArray(TaskTag.DECODER);
                    break;
                case 51900:
                    this.fields = unarchiver.readString();
                    break;
                case 55972:
                    this.userTaskId = unarchiver.readLong();
                    break;
                case 1343:
                    this.status = unarchiver.readInt();
                    break;
                case 36620:
                    this.type = unarchiver.readString();
                    break;
                case 58804:
                    this.directions = unarchiver.readArray(RoadDirection.DECODER);
                    break;
                case 39311:
                    this.points = unarchiver.readArray(RoadCoordinate.DECODER);
                    break;
            }
        }
    }

    /**
     * Writes every field as an int id followed by its value, using the ids and value types that
     * createFromParcel expects. flags is passed on only to writeTypedArray for the nested arrays.
     * The order here need not match the reader, since the reader picks a case by each id.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);

        out.writeInt(49177);
        out.writeInt(bookingStatus);

        out.writeInt(43502);
        out.writeLong(expiredTime);

        out.writeInt(9838);
        out.writeInt(bookingId);

        out.writeInt(17936);
        out.writeInt(bookingTimeRemain);

        out.writeInt(39596);
        out.writeLongArray(taskIds);

        out.writeInt(39620);
        out.writeInt(distance);

        out.writeInt(42455);
        out.writeString(notFoundPrice);

        out.writeInt(52539);
        out.writeString(maxPrice);

        out.writeInt(37815);
        out.writeString(minPrice);

        out.writeInt(8291);
        out.writeString(address);

        out.writeInt(41374);
        out.writeLong(lat);

        out.writeInt(41764);
        out.writeLong(lng);

        out.writeInt(14983);
        out.writeLong(neighborPoiId);

        out.writeInt(41222);
        out.writeString(pointName);

        out.writeInt(22363);
        out.writeLong(poiId);

        out.writeInt(16489);
        out.writeString(settlePrice);

        out.writeInt(43443);
        out.writeString(auditReason);

        out.writeInt(58745);
        out.writeInt(auditStatus);

        out.writeInt(63546);
        out.writeInt(isMallTask ? 1 : 0);

        out.writeInt(61362);
        out.writeInt(doTaskMode);

        out.writeInt(38562);
        out.writeLong(finishTime);

        out.writeInt(13359);
        out.writeTypedArray(this.tags, flags);

        out.writeInt(51900);
        out.writeString(fields);

        out.writeInt(55972);
        out.writeLong(userTaskId);

        out.writeInt(1343);
        out.writeInt(status);

        out.writeInt(36620);
        out.writeString(type);

        out.writeInt(58804);
        out.writeTypedArray(this.directions, flags);

        out.writeInt(39311);
        out.writeTypedArray(this.points, flags);

        // Terminator: createFromParcel's loop stops on -1, so without it the reader would go on
        // reading whatever follows this record in the parcel.
        out.writeInt(-1);
    }

    /**
     * Converts a task array element by element. A null or zero-length input gives null rather than
     * an empty array, and null elements stay null in place, so {a, null} becomes {a.toDPObject(),
     * null}.
     */
    public static DPObject[] toDPObjectArray(GenericTask[] array) {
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

    @Override
    public DPObject toDPObject() {
        // Puts every field into a DPObject named GenericTask under the field's own name; nested
        // arrays first pass through each element type's toDPObjectArray.
        return new DPObject("GenericTask")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putInt("bookingStatus", this.bookingStatus)
                .putLong("expiredTime", this.expiredTime)
                .putInt("bookingId", this.bookingId)
                .putInt("bookingTimeRemain", this.bookingTimeRemain)
                .putLongArray("taskIds", this.taskIds)
                .putInt("distance", this.distance)
                .putString("notFoundPrice", this.notFoundPrice)
                .putString("maxPrice", this.maxPrice)
                .putString("minPrice", this.minPrice)
                .putString("address", this.address)
                .putLong("lat", this.lat)
                .putLong("lng", this.lng)
                .putLong("neighborPoiId", this.neighborPoiId)
                .putString("pointName", this.pointName)
                .putLong("poiId", this.poiId)
                .putString("settlePrice", this.settlePrice)
                .putString("auditReason", this.auditReason)
                .putInt("auditStatus", this.auditStatus)
                .putBoolean("isMallTask", this.isMallTask)
                .putInt("doTaskMode", this.doTaskMode)
                .putLong("finishTime", this.finishTime)
                .putArray("tags", TaskTag.toDPObjectArray(this.tags))
                .putString("fields", this.fields)
                .putLong("userTaskId", this.userTaskId)
                .putInt("status", this.status)
                .putString("type", this.type)
                .putArray("directions", RoadDirection.toDPObjectArray(this.directions))
                .putArray("points", RoadCoordinate.toDPObjectArray(this.points))
                .generate();
    }

    /**
     * Builds a present task: isPresent is true and bookingStatus is -1, while every other number
     * is zero, strings are empty and arrays are zero-length, so no reference field starts null.
     */
    public GenericTask() {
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
        this.settlePrice = "";
        this.auditReason = "";
        this.auditStatus = 0;
        this.isMallTask = false;
        this.doTaskMode = 0;
        this.finishTime = 0L;
        this.tags = new TaskTag[0];
        this.fields = "";
        this.userTaskId = 0L;
        this.status = 0;
        this.type = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
    }

    /**
     * Same defaults as the no-argument constructor, with isPresent taken from the caller;
     * DECODER.create passes false when the class hash does not match.
     */
    public GenericTask(boolean isPresent) {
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
        this.settlePrice = "";
        this.auditReason = "";
        this.auditStatus = 0;
        this.isMallTask = false;
        this.doTaskMode = 0;
        this.finishTime = 0L;
        this.tags = new TaskTag[0];
        this.fields = "";
        this.userTaskId = 0L;
        this.status = 0;
        this.type = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
    }

    /**
     * Gives the same field values as GenericTask(boolean) for the same isPresent.
     */
    public GenericTask(boolean isPresent, int i) {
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
        this.settlePrice = "";
        this.auditReason = "";
        this.auditStatus = 0;
        this.isMallTask = false;
        this.doTaskMode = 0;
        this.finishTime = 0L;
        this.tags = new TaskTag[0];
        this.fields = "";
        this.userTaskId = 0L;
        this.status = 0;
        this.type = "";
        this.directions = new RoadDirection[0];
        this.points = new RoadCoordinate[0];
    }
}
