/*
 * Models a task or booking record: its booking state, expiry and remaining time, a list of task
 * ids, the price strings, an address and location, and the point ids. The record converts between
 * an Unarchiver stream, a DPObject and an Android Parcel. decode and createFromParcel start from
 * constructor defaults and assign a field only when its tag appears, so absent fields keep those
 * defaults. writeToParcel emits all fields as tag/value pairs closed by -1. The location and id
 * fields here are longs, unlike BasePoi's ints, which is why they use long reads, long writes and
 * DPObject d calls.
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

public class BaseTask extends BasicModel {

    /**
     * This defaults to -1 in every constructor, unlike the other numeric fields, which default to
     * 0. A record that never received a bookingStatus tag can be told apart from one that was sent
     * 0.
     */
    @SerializedName("bookingStatus")
    public int bookingStatus;
    @SerializedName("expiredTime")
    public long expiredTime;
    @SerializedName("bookingId")
    public int bookingId;
    @SerializedName("bookingTimeRemain")
    public int bookingTimeRemain;
    /**
     * The field is an empty long array by default. In the parcel it goes through writeLongArray
     * and createLongArray, and in the archive it is read through decoder.n.
     */
    @SerializedName("taskIds")
    public long[] taskIds;
    @SerializedName("distance")
    public int distance;
    /**
     * The three price fields are kept as strings and are copied without parsing in every
     * conversion here.
     */
    @SerializedName("notFoundPrice")
    public String notFoundPrice;
    @SerializedName("maxPrice")
    public String maxPrice;
    @SerializedName("minPrice")
    public String minPrice;
    @SerializedName("address")
    public String address;
    /**
     * lat and lng are longs, so both parcel paths use readLong and writeLong, and decode uses
     * decoder.f, as it does for the other long fields.
     */
    @SerializedName("lat")
    public long lat;
    @SerializedName("lng")
    public long lng;
    @SerializedName("neighborPoiId")
    public long neighborPoiId;
    @SerializedName("pointName")
    public String pointName;
    @SerializedName("poiId")
    public long poiId;
    public static final DecodingFactory<BaseTask> DECODER = new DecodingFactory<BaseTask>() {

        @Override
        public BaseTask[] createArray(int size) {
            return (new BaseTask[size]);
        }

        @Override
        public BaseTask createInstance(int type) {
            // Only type id 0xd928 yields a normal instance. Any other id gives one with isPresent
            // false.
            if (type == 0xd928) {
                return new BaseTask();
            }
            return new BaseTask(false);
        }

    };
    public static final Parcelable.Creator<BaseTask> CREATOR = new Parcelable.Creator<BaseTask>() {


        @Override
        public BaseTask[] newArray(int size) {
            return (new BaseTask[size]);
        }

        @Override
        public BaseTask createFromParcel(Parcel source) {
            BaseTask object = new BaseTask();
            // Tags are read until -1, and each one picks the field and the read call for the value
            // that follows. For example, the ints 49177, 2, 9838, 7, -1 set bookingStatus to 2 and
            // bookingId to 7. expiredTime stays 0L and taskIds stays empty.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 41222:
                        object.pointName = source.readString();
                        break;
                    case 37815:
                        object.minPrice = source.readString();
                        break;
                    case 39620:
                        object.distance = source.readInt();
                        break;
                    case 22363:
                        // poiId is a long here, so the value is read with readLong, unlike
                        // BasePoi, where the same tag 22363 carries an int.
                        object.poiId = source.readLong();
                        break;
                    case 14983:
                        object.neighborPoiId = source.readLong();
                        break;
                    case 43502:
                        object.expiredTime = source.readLong();
                        break;
                    case 17936:
                        object.bookingTimeRemain = source.readInt();
                        break;
                    case 52539:
                        object.maxPrice = source.readString();
                        break;
                    case 39596:
                        // createLongArray reads back the length-prefixed array that writeLongArray
                        // produced in writeToParcel.
                        object.taskIds = source.createLongArray();
                        break;
                    case 42455:
                        object.notFoundPrice = source.readString();
                        break;
                    case 9838:
                        object.bookingId = source.readInt();
                        break;
                    case 41374:
                        object.lat = source.readLong();
                        break;
                    case 41764:
                        object.lng = source.readLong();
                        break;
                    case 49177:
                        object.bookingStatus = source.readInt();
                        break;
                    case 8291:
                        object.address = source.readString();
                        break;
                }
            }
            return object;
        }

    };

    /**
     * This constructor is the base for createFromParcel and for the matching type id in DECODER.
     * Every field gets a non-null default: empty strings, an empty taskIds array, and zeros except
     * bookingStatus at -1.
     */
    public BaseTask() {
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
    }

    public BaseTask(boolean isPresent) {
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
    }

    public BaseTask(boolean isPresent, int flag) {
        int next = flag + 1;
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
    }

    /**
     * A null or empty array gives null. A longer array is converted element by element, with null
     * elements left as null. For example, [t] becomes [t.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(BaseTask[] array) {
        DPObject[] dpObjArray = null;
        if (array != null && array.length > 0) {
            dpObjArray = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpObjArray[i] = array[i].toDPObject();
                } else {
                    dpObjArray[i] = null;
                }
            }
        }
        return dpObjArray;
    }

    @Override
    public void decode(Unarchiver decoder)
            throws ArchiveException {
        // decode stops on any tag of zero or less returned by decoder.l(). An unknown tag is
        // handed to decoder.k() before the next tag is read, so new server fields do not stop
        // decoding.
        while (true) {
            int tag = decoder.l();
            if (tag <= 0) {
                break;
            }
            switch (tag) {
                case 2633:
                    isPresent = decoder.d();
                    break;
                case 8291:
                    address = decoder.i();
                    break;
                case 41222:
                    pointName = decoder.i();
                    break;
                case 14983:
                    neighborPoiId = decoder.f();
                    break;
                case 17936:
                    bookingTimeRemain = decoder.e();
                    break;
                case 22363:
                    poiId = decoder.f();
                    break;
                case 9838:
                    bookingId = decoder.e();
                    break;
                case 52539:
                    maxPrice = decoder.i();
                    break;
                case 43502:
                    expiredTime = decoder.f();
                    break;
                case 41764:
                    lng = decoder.f();
                    break;
                case 41374:
                    lat = decoder.f();
                    break;
                case 39596:
                    // decoder.n supplies the whole taskIds array and replaces the empty default
                    // rather than adding to it.
                    taskIds = decoder.n();
                    break;
                case 37815:
                    minPrice = decoder.i();
                    break;
                case 39620:
                    distance = decoder.e();
                    break;
                case 49177:
                    bookingStatus = decoder.e();
                    break;
                case 42455:
                    notFoundPrice = decoder.i();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // The five long fields, expiredTime, lat, lng, neighborPoiId and poiId, go through d. The
        // ints, strings, boolean and the taskIds array go through b.
        return new DPObject("BaseTask").c()
                .b("isPresent", isPresent)
                .b("bookingStatus", bookingStatus)
                .d("expiredTime", expiredTime)
                .b("bookingId", bookingId)
                .b("bookingTimeRemain", bookingTimeRemain)
                .b("taskIds", taskIds)
                .b("distance", distance)
                .b("notFoundPrice", notFoundPrice)
                .b("maxPrice", maxPrice)
                .b("minPrice", minPrice)
                .b("address", address)
                .d("lat", lat)
                .d("lng", lng)
                .d("neighborPoiId", neighborPoiId)
                .b("pointName", pointName)
                .d("poiId", poiId)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order here need not follow the reader's case order, because the reader
        // dispatches on tags. Each value's Parcel call must still match its read in
        // createFromParcel, such as writeLong with readLong, and -1 must be written last.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(49177);
        dest.writeInt(bookingStatus);
        dest.writeInt(43502);
        dest.writeLong(expiredTime);
        dest.writeInt(9838);
        dest.writeInt(bookingId);
        dest.writeInt(17936);
        dest.writeInt(bookingTimeRemain);
        dest.writeInt(39596);
        dest.writeLongArray(taskIds);
        dest.writeInt(39620);
        dest.writeInt(distance);
        dest.writeInt(42455);
        dest.writeString(notFoundPrice);
        dest.writeInt(52539);
        dest.writeString(maxPrice);
        dest.writeInt(37815);
        dest.writeString(minPrice);
        dest.writeInt(8291);
        dest.writeString(address);
        dest.writeInt(41374);
        dest.writeLong(lat);
        dest.writeInt(41764);
        dest.writeLong(lng);
        dest.writeInt(14983);
        dest.writeLong(neighborPoiId);
        dest.writeInt(41222);
        dest.writeString(pointName);
        dest.writeInt(22363);
        dest.writeLong(poiId);
        dest.writeInt(-1);
    }
}
