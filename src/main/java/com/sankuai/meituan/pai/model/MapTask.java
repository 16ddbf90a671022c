/*
 * Holds one map task record, adding a type code, a tag code and an array of overlapping Task
 * records to the fields it inherits, and converts it among three forms. decode fills the fields
 * from an Unarchiver stream keyed by integer field keys, toDPObject builds a DPObject named
 * "MapTask" from them, and writeToParcel with CREATOR carries them across an Android Parcel. The
 * parcel and archive readers use the same key for each field, so a key and the value type read for
 * it must agree on every path. Nested TaskTag and Task arrays are converted through those classes'
 * own DECODER, CREATOR and toDPObjectArray.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class MapTask extends Task {

    /**
     * Copied through all three forms under key 36620; every constructor defaults it to 1.
     */
    @SerializedName("type")
    public int type;
    /**
     * Factory handed to Unarchiver array reads: createInstance marks an instance present only for
     * the one matching type code, so any other code yields a MapTask with isPresent false but
     * otherwise the same defaults.
     */
    public static final DecodingFactory<MapTask> DECODER = new DecodingFactory<MapTask>() {
        @Override
        public MapTask[] createArray(int size) {
            return new MapTask[size];
        }

        @Override
        public MapTask createInstance(int type) {
            return type == 19958 ? new MapTask() : new MapTask(false);
        }
    };
    /**
     * Rebuilds a MapTask from the stream that writeToParcel produces, where each int key is
     * followed by its value and -1 ends the record.
     */
    public static final Parcelable.Creator<MapTask> CREATOR = new Parcelable.Creator<MapTask>() {
        @Override
        public MapTask createFromParcel(Parcel source) {
            // Starts from the default constructor, so any field whose key is absent from the
            // parcel keeps its default; for example, type stays 1 and bookingStatus stays -1.
            MapTask obj = new MapTask();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                // Keys may come in any order because each is matched here, but any key written to
                // the parcel needs a case reading the same type, because the default branch
                // consumes no value and the following value would then be read as a key.
                switch (i) {
                    case 2633:
                        // isPresent travels as an int: 1 reads as true, and any other value reads
                        // as false.
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 8291:
                        obj.address = source.readString();
                        break;
                    case 9838:
                        obj.bookingId = source.readInt();
                        break;
                    case 9987:
                        obj.tagCode = source.readInt();
                        break;
                    case 13359:
                        // A typed array must be read with a creator of the element type that wrote
                        // it: TaskTag here for tags, and Task below for overlapTasks.
                        obj.tags = source.createTypedArray(TaskTag.CREATOR);
                        break;
                    case 14983:
                        obj.neighborPoiId = source.readLong();
                        break;
                    case 17936:
                        obj.bookingTimeRemain = source.readInt();
                        break;
                    case 22363:
                        obj.poiId = source.readLong();
                        break;
                    case 36620:
                        obj.type = source.readInt();
                        break;
                    case 37815:
                        obj.minPrice = source.readString();
                        break;
                    case 39596:
                        obj.taskIds = source.createLongArray();
                        break;
                    case 39620:
                        obj.distance = source.readInt();
                        break;
                    case 41222:
                        obj.pointName = source.readString();
                        break;
                    case 41374:
                        obj.lat = source.readLong();
                        break;
                    case 41764:
                        obj.lng = source.readLong();
                        break;
                    case 42455:
                        obj.notFoundPrice = source.readString();
                        break;
                    case 43502:
                        obj.expiredTime = source.readLong();
                        break;
                    case 49177:
                        obj.bookingStatus = source.readInt();
                        break;
                    case 52539:
                        obj.maxPrice = source.readString();
                        break;
                    case 55948:
                        // Elements are read with Task.CREATOR, matching the Task[] element type
                        // declared for overlapTasks.
                        obj.overlapTasks = source.createTypedArray(Task.CREATOR);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public MapTask[] newArray(int size) {
            return new MapTask[size];
        }
    };
    /**
     * Nested Task records, converted element by element with Task's own DECODER, CREATOR and
     * toDPObjectArray.
     */
    @SerializedName("overlapTasks")
    public Task[] overlapTasks;
    @SerializedName("tagCode")
    public int tagCode;
    /**
     * Present instance with neutral defaults: zero-length arrays instead of null, bookingStatus -1
     * and type 1. All fields assigned here other than type, tagCode and overlapTasks are
     * inherited.
     */
    public MapTask() {
        this.isPresent = true;
        this.bookingStatus = -1;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.taskIds = new long[0];
        this.distance = 0;
        this.notFoundPrice = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0;
        this.lng = 0;
        this.neighborPoiId = 0;
        this.pointName = "";
        this.poiId = 0;
        this.tags = new TaskTag[0];
        this.overlapTasks = new Task[0];
        this.type = 1;
        this.tagCode = 0;
    }

    /**
     * Same defaults as the no-argument constructor, but with a caller-chosen isPresent; DECODER
     * uses it with false for non-matching type codes.
     */
    public MapTask(boolean isPresent) {
        this.isPresent = isPresent;
        this.bookingStatus = -1;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.taskIds = new long[0];
        this.distance = 0;
        this.notFoundPrice = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0;
        this.lng = 0;
        this.neighborPoiId = 0;
        this.pointName = "";
        this.poiId = 0;
        this.tags = new TaskTag[0];
        this.overlapTasks = new Task[0];
        this.type = 1;
        this.tagCode = 0;
    }

    /**
     * Sets the same defaults as the one-argument constructor.
     */
    public MapTask(boolean isPresent, int index) {
        int nextIndex = index + 1;
        this.isPresent = isPresent;
        this.bookingStatus = -1;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.taskIds = new long[0];
        this.distance = 0;
        this.notFoundPrice = "";
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0;
        this.lng = 0;
        this.neighborPoiId = 0;
        this.pointName = "";
        this.poiId = 0;
        this.tags = new TaskTag[0];
        this.overlapTasks = new Task[0];
        this.type = 1;
        this.tagCode = 0;
    }

    /**
     * Converts each element through toDPObject and keeps positions: null or zero-length input
     * returns null rather than an empty array, and a null slot stays null, so [a, null] gives
     * [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(MapTask[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dPObjectArr[i] = array[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads key-value pairs until the key from decoder.l() is zero or negative. Keys may
        // arrive in any order, a later duplicate overwrites the earlier value, and a field whose
        // key never appears keeps its current value.
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 8291:
                    this.address = decoder.i();
                    break;
                case 9838:
                    this.bookingId = decoder.e();
                    break;
                case 9987:
                    this.tagCode = decoder.e();
                    break;
                case 13359:
                    this.tags = decoder.c(TaskTag.DECODER);
                    break;
                case 14983:
                    this.neighborPoiId = decoder.f();
                    break;
                case 17936:
                    this.bookingTimeRemain = decoder.e();
                    break;
                case 22363:
                    this.poiId = decoder.f();
                    break;
                case 36620:
                    this.type = decoder.e();
                    break;
                case 37815:
                    this.minPrice = decoder.i();
                    break;
                case 39596:
                    this.taskIds = decoder.n();
                    break;
                case 39620:
                    this.distance = decoder.e();
                    break;
                case 41222:
                    this.pointName = decoder.i();
                    break;
                case 41374:
                    this.lat = decoder.f();
                    break;
                case 41764:
                    this.lng = decoder.f();
                    break;
                case 42455:
                    this.notFoundPrice = decoder.i();
                    break;
                case 43502:
                    this.expiredTime = decoder.f();
                    break;
                case 49177:
                    this.bookingStatus = decoder.e();
                    break;
                case 52539:
                    this.maxPrice = decoder.i();
                    break;
                case 55948:
                    this.overlapTasks = decoder.c(Task.DECODER);
                    break;
                // Keys not listed above go to decoder.k() instead of assigning a field.
                default:
                    decoder.k();
                    break;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // The long-valued fields (expiredTime, lat, lng, neighborPoiId and poiId) go through d,
        // while the ints, strings, booleans and arrays go through b. The nested tags and
        // overlapTasks arrays are first converted with their element classes' toDPObjectArray.
        return new DPObject("MapTask").c().b("isPresent", this.isPresent).b(
                "bookingStatus", this.bookingStatus).d("expiredTime", this.expiredTime).b(
                "bookingId", this.bookingId).b("bookingTimeRemain", this.bookingTimeRemain).b(
                "taskIds", this.taskIds).b("distance", this.distance).b("notFoundPrice", this.notFoundPrice).b("maxPrice", this.maxPrice).b(
                "minPrice", this.minPrice).b("address", this.address).d("lat", this.lat).d("lng", this.lng).d("neighborPoiId", this.neighborPoiId).b(
                "pointName", this.pointName).d(
                "poiId", this.poiId).b("tags", TaskTag.toDPObjectArray(this.tags)).b("overlapTasks", Task.toDPObjectArray(this.overlapTasks)).b("type", this.type).b("tagCode", this.tagCode).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes every field as an int key followed by its value and ends with -1, the marker
        // CREATOR stops on. The write order differs from the order of cases in the read switch,
        // which works because CREATOR matches each value by its key.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(49177);
        parcel.writeInt(this.bookingStatus);
        parcel.writeInt(43502);
        parcel.writeLong(this.expiredTime);
        parcel.writeInt(9838);
        parcel.writeInt(this.bookingId);
        parcel.writeInt(17936);
        parcel.writeInt(this.bookingTimeRemain);
        parcel.writeInt(39596);
        parcel.writeLongArray(this.taskIds);
        parcel.writeInt(39620);
        parcel.writeInt(this.distance);
        parcel.writeInt(42455);
        parcel.writeString(this.notFoundPrice);
        parcel.writeInt(52539);
        parcel.writeString(this.maxPrice);
        parcel.writeInt(37815);
        parcel.writeString(this.minPrice);
        parcel.writeInt(8291);
        parcel.writeString(this.address);
        parcel.writeInt(41374);
        parcel.writeLong(this.lat);
        parcel.writeInt(41764);
        parcel.writeLong(this.lng);
        parcel.writeInt(14983);
        parcel.writeLong(this.neighborPoiId);
        parcel.writeInt(41222);
        parcel.writeString(this.pointName);
        parcel.writeInt(22363);
        parcel.writeLong(this.poiId);
        parcel.writeInt(13359);
        // writeTypedArray pairs with createTypedArray in CREATOR, so both nested arrays must be
        // read with a creator of the matching element class.
        parcel.writeTypedArray(this.tags, flags);
        parcel.writeInt(55948);
        parcel.writeTypedArray(this.overlapTasks, flags);
        parcel.writeInt(36620);
        parcel.writeInt(this.type);
        parcel.writeInt(9987);
        parcel.writeInt(this.tagCode);
        parcel.writeInt(-1);
    }
}
