/*
 * Carries a record of thirteen fields (a long expiredTime, integer ids, distance and coordinates,
 * price and address text, reference fields and an array of TaskTag) and converts it through
 * archive decoding, a DPObject and an Android Parcel. Each form names or tags every field and the
 * readers dispatch on those tags, so field order in a stream does not matter, but each tag must be
 * read with the same type it was written with. The tags array is delegated to TaskTag's DECODER,
 * CREATOR and toDPObjectArray, so TaskTag has to keep those members in step with this class.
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

public class BookingData extends BasicModel {
    /**
     * Declared long, so both wire forms move it with long-sized calls, readLong and writeLong in
     * the Parcel path.
     */
    @SerializedName("expiredTime")
    public long expiredTime;
    @SerializedName("bookingId")
    public int bookingId;
    @SerializedName("bookingTimeRemain")
    public int bookingTimeRemain;
    @SerializedName("distance")
    public int distance;
    /**
     * Prices are held as text rather than numbers, default to the empty string, and pass unchanged
     * through all three forms.
     */
    @SerializedName("maxPrice")
    public String maxPrice;
    @SerializedName("minPrice")
    public String minPrice;
    @SerializedName("address")
    public String address;
    /**
     * lat and lng are plain ints; no scaling or conversion is applied to them anywhere in this
     * class.
     */
    @SerializedName("lat")
    public int lat;
    @SerializedName("lng")
    public int lng;
    @SerializedName("refType")
    public int refType;
    @SerializedName("refName")
    public String refName;
    @SerializedName("refId")
    public int refId;
    /**
     * Starts as an empty array rather than null in every constructor.
     */
    @SerializedName("tags")
    public TaskTag[] tags;

    public static final DecodingFactory<BookingData> DECODER = new DecodingFactory<BookingData>() {
        @Override
        public BookingData[] createArray(int length) {
            return new BookingData[length];
        }

        @Override
        public BookingData createInstance(int type) {
            // A type equal to the expected number gives a present default instance; any other type
            // gives one with isPresent false.
            return type == 18436 ? new BookingData() : new BookingData(false);
        }
    };

    public static final Parcelable.Creator<BookingData> CREATOR = new Parcelable.Creator<BookingData>() {
        @Override
        public BookingData createFromParcel(Parcel in) {
            BookingData obj = new BookingData();
            // A switch on the tag where each case reads exactly the type that the matching write
            // in writeToParcel produced, for example tag 43502 pairs readLong here with writeLong
            // for expiredTime.
            int flag = in.readInt();

            // -1 marks the end of the tagged fields
            while (flag != -1) {
                switch (flag) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 43502:
                        obj.expiredTime = in.readLong();
                        break;
                    case 9838:
                        obj.bookingId = in.readInt();
                        break;
                    case 17936:
                        obj.bookingTimeRemain = in.readInt();
                        break;
                    case 39620:
                        obj.distance = in.readInt();
                        break;
                    case 52539:
                        obj.maxPrice = in.readString();
                        break;
                    case 37815:
                        obj.minPrice = in.readString();
                        break;
                    case 8291:
                        obj.address = in.readString();
                        break;
                    case 41374:
                        obj.lat = in.readInt();
                        break;
                    case 41764:
                        obj.lng = in.readInt();
                        break;
                    case 31432:
                        obj.refType = in.readInt();
                        break;
                    case 25884:
                        obj.refName = in.readString();
                        break;
                    case 61307:
                        obj.refId = in.readInt();
                        break;
                    case 13359:
                        // createTypedArray rebuilds each element through TaskTag.CREATOR; a null
                        // array written by writeTypedArray comes back as null and replaces the
                        // empty default.
                        obj.tags = in.createTypedArray(TaskTag.CREATOR);
                        break;
                    default:
                        break;
                }
                flag = in.readInt();
            }
            return obj;
        }

        @Override
        public BookingData[] newArray(int size) {
            return new BookingData[size];
        }
    };

    /**
     * Text fields start as empty strings and tags as an empty array, so a fresh instance has no
     * null fields to emit.
     */
    public BookingData() {
        this.isPresent = true;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.distance = 0;
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0;
        this.lng = 0;
        this.refType = 0;
        this.refName = "";
        this.refId = 0;
        this.tags = new TaskTag[0];

    }

    /**
     * Same defaults as the no-argument constructor, with isPresent taken from the caller.
     */
    public BookingData(boolean isPresent) {
        this.isPresent = isPresent;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.distance = 0;
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0;
        this.lng = 0;
        this.refType = 0;
        this.refName = "";
        this.refId = 0;
        this.tags = new TaskTag[0];

    }

    public BookingData(boolean isPresent, int flag) {
        this.isPresent = isPresent;
        this.expiredTime = 0;
        this.bookingId = 0;
        this.bookingTimeRemain = 0;
        this.distance = 0;
        this.maxPrice = "";
        this.minPrice = "";
        this.address = "";
        this.lat = 0;
        this.lng = 0;
        this.refType = 0;
        this.refName = "";
        this.refId = 0;
        this.tags = new TaskTag[0];

    }

    /**
     * Null or empty input gives null rather than an empty array; each null element keeps a null
     * slot at its index.
     */
    public static DPObject[] toDPObjectArray(BookingData[] array) {
        DPObject[] dpArray = null;
        if (array != null && array.length > 0) {
            dpArray = new DPObject[array.length];
            int i = 0;
            for (int length = array.length; i < length; i++) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
            }
        }
        return dpArray;
    }

    /**
     * Reads tags until one is zero or negative; a tag not listed here leads to a call to k() and
     * the loop goes on, while fields absent from the stream keep their constructor defaults.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int flag = decoder.l();
            if (flag <= 0) {
                break;
            } else if (flag == 2633) {
                this.isPresent = decoder.d();
            } else if (flag == 43502) {
                this.expiredTime = decoder.f();
            } else if (flag == 9838) {
                this.bookingId = decoder.e();
            } else if (flag == 17936) {
                this.bookingTimeRemain = decoder.e();
            } else if (flag == 39620) {
                this.distance = decoder.e();
            } else if (flag == 52539) {
                this.maxPrice = decoder.i();
            } else if (flag == 37815) {
                this.minPrice = decoder.i();
            } else if (flag == 8291) {
                this.address = decoder.i();
            } else if (flag == 41374) {
                this.lat = decoder.e();
            } else if (flag == 41764) {
                this.lng = decoder.e();
            } else if (flag == 31432) {
                this.refType = decoder.e();
            } else if (flag == 25884) {
                this.refName = decoder.i();
            } else if (flag == 61307) {
                this.refId = decoder.e();
            } else if (flag == 13359) {
                // The array comes from the decoder's c() given TaskTag.DECODER, the same call
                // BookingListRes makes for its Task array.
                this.tags = decoder.c(TaskTag.DECODER);
            } else {
                decoder.k();
            }
        }
    }

    /**
     * Scalar and text fields go under their field names; tags is converted element by element
     * through TaskTag.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("BookingData")
                .c()
                .b("isPresent", this.isPresent)
                .d("expiredTime", this.expiredTime)
                .b("bookingId", this.bookingId)
                .b("bookingTimeRemain", this.bookingTimeRemain)
                .b("distance", this.distance)
                .b("maxPrice", this.maxPrice)
                .b("minPrice", this.minPrice)
                .b("address", this.address)
                .b("lat", this.lat)
                .b("lng", this.lng)
                .b("refType", this.refType)
                .b("refName", this.refName)
                .b("refId", this.refId)
                .b("tags", TaskTag.toDPObjectArray(this.tags))
                .a();
    }

    /**
     * Writes every field as a tag/value pair in declaration order and ends with -1; the reader
     * accepts any order, but each write method must match its reader, e.g. writeString for
     * maxPrice against readString.
     */
    @Override
    public void writeToParcel(Parcel out, int parcelableFlags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(43502);
        out.writeLong(this.expiredTime);
        out.writeInt(9838);
        out.writeInt(this.bookingId);
        out.writeInt(17936);
        out.writeInt(this.bookingTimeRemain);
        out.writeInt(39620);
        out.writeInt(this.distance);
        out.writeInt(52539);
        out.writeString(this.maxPrice);
        out.writeInt(37815);
        out.writeString(this.minPrice);
        out.writeInt(8291);
        out.writeString(this.address);
        out.writeInt(41374);
        out.writeInt(this.lat);
        out.writeInt(41764);
        out.writeInt(this.lng);
        out.writeInt(31432);
        out.writeInt(this.refType);
        out.writeInt(25884);
        out.writeString(this.refName);
        out.writeInt(61307);
        out.writeInt(this.refId);
        out.writeInt(13359);
        // writeTypedArray writes the length and then each TaskTag through its own writeToParcel,
        // the counterpart of createTypedArray in CREATOR.
        out.writeTypedArray(this.tags, parcelableFlags);
        out.writeInt(-1);
    }
}
