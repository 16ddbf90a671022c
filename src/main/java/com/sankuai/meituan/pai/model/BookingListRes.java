/*
 * Wraps an array of Task as data together with the inherited response fields isPresent, timestamp,
 * msg and code, and converts it through archive decoding, a DPObject and an Android Parcel in the
 * same way as the other response models. The array is delegated in each form: decode passes
 * Task.DECODER to the decoder, toDPObject uses Task.toDPObjectArray, and the Parcel path pairs
 * writeTypedArray with createTypedArray(Task.CREATOR). All constructors start data as an empty
 * array, never null.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BookingListRes extends PaipaiRes {

    @SerializedName("data")
    public Task[] data;

    public static final DecodingFactory<BookingListRes> DECODER = new DecodingFactory<BookingListRes>() {
        @Override
        public BookingListRes[] createArray(int length) {
            return new BookingListRes[length];
        }

        @Override
        public BookingListRes createInstance(int type) {
            // Type 101 gives a present default instance; any other type gives one with isPresent
            // false.
            return type == 101 ? new BookingListRes() : new BookingListRes(false);
        }
    };

    public static final Parcelable.Creator<BookingListRes> CREATOR = new Parcelable.Creator<BookingListRes>() {
        @Override
        public BookingListRes createFromParcel(Parcel in) {
            BookingListRes obj = new BookingListRes();
            // Response fields are matched by tag; tag 61316 carries the Task array here, the same
            // tag BookPoiResp uses for its single BookPoi, so the tag alone does not tell which
            // data type follows.
            int flag = in.readInt();

            // -1 marks the end of the tagged fields
            while (flag != -1) {
                switch (flag) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 10847:
                        obj.timestamp = in.readLong();
                        break;
                    case 42880:
                        obj.msg = in.readString();
                        break;
                    case 44483:
                        obj.code = in.readInt();
                        break;
                    case 61316:
                        // Rebuilds each Task through Task.CREATOR; a null array written on the
                        // other side comes back as null rather than empty.
                        obj.data = in.createTypedArray(Task.CREATOR);
                        break;
                    default:
                        break;
                }
                flag = in.readInt();
            }
            return obj;
        }

        @Override
        public BookingListRes[] newArray(int size) {
            return new BookingListRes[size];
        }
    };

    /**
     * Inherited response fields start at zero and empty text, and data at an empty array so a
     * fresh response has no null list.
     */
    public BookingListRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new Task[0];
    }

    public BookingListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new Task[0];
    }

    public BookingListRes(boolean isPresent, int flag) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new Task[0];
    }

    /**
     * Null or empty input gives null rather than an empty array; each null element keeps a null
     * slot at its index.
     */
    public static DPObject[] toDPObjectArray(BookingListRes[] array) {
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
     * Reads tags until one is zero or negative; the data tag passes Task.DECODER to the decoder's
     * c() for the array, and any unlisted tag leads to a call to k() before the next one.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int flag = decoder.l();
            if (flag <= 0) {
                break;
            } else if (flag == 2633) {
                this.isPresent = decoder.d();
            } else if (flag == 10847) {
                this.timestamp = decoder.f();
            } else if (flag == 42880) {
                this.msg = decoder.i();
            } else if (flag == 44483) {
                this.code = decoder.e();
            } else if (flag == 61316) {
                this.data = decoder.c(Task.DECODER);
            } else {
                decoder.k();
            }
        }
    }

    /**
     * data goes through Task.toDPObjectArray, so the list's DPObject form follows Task's own
     * handling of null or empty arrays.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("BookingListRes")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", Task.toDPObjectArray(this.data))
                .a();
    }

    /**
     * Writes the four response fields and the typed Task array as tag/value pairs, then -1 to end
     * the CREATOR loop; timestamp must stay a writeLong to match its readLong.
     */
    @Override
    public void writeToParcel(Parcel out, int parcelableFlags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        out.writeTypedArray(this.data, parcelableFlags);
        out.writeInt(-1);
    }
}
