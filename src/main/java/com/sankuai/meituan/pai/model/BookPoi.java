/*
 * Carries three integer fields (bookingId, bookCount, bookingTimeRemain) plus the inherited
 * isPresent flag, and moves them between three forms: the tagged archive stream read by decode, a
 * DPObject built by toDPObject, and an Android Parcel written by writeToParcel and rebuilt by
 * CREATOR. Both wire forms put a fixed integer tag ahead of each value, so readers match fields by
 * tag rather than by position. The constructors and DECODER agree on all-zero defaults, with
 * isPresent telling whether the instance holds real data.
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

public class BookPoi extends BasicModel {

    @SerializedName("bookingId")
    public int bookingId;
    @SerializedName("bookCount")
    public int bookCount;
    @SerializedName("bookingTimeRemain")
    public int bookingTimeRemain;

    public static final DecodingFactory<BookPoi> DECODER = new DecodingFactory<BookPoi>() {
        @Override
        public BookPoi[] createArray(int length) {
            return new BookPoi[length];
        }

        @Override
        public BookPoi createInstance(int type) {
            // A type equal to the expected number yields a present default instance; any other
            // type yields one with isPresent false, marking the result as not holding this model.
            return type == 9618 ? new BookPoi() : new BookPoi(false);
        }
    };

    public static final Parcelable.Creator<BookPoi> CREATOR = new Parcelable.Creator<BookPoi>() {
        @Override
        public BookPoi createFromParcel(Parcel in) {
            BookPoi obj = new BookPoi();
            // Fields are read as tag/value pairs and the loop dispatches on the tag, so the order
            // writeToParcel uses (bookingId before bookCount) need not match the order checked
            // here.
            int flag = in.readInt();

            // -1 marks the end of the tagged fields
            while (flag != -1) {
                if (flag == 2633) {
                    // isPresent travels as an int: 1 reads back as true and any other value as
                    // false.
                    obj.isPresent = in.readInt() == 1;
                } else if (flag == 63621) {
                    obj.bookCount = in.readInt();
                } else if (flag == 9838) {
                    obj.bookingId = in.readInt();
                } else if (flag == 17936) {
                    obj.bookingTimeRemain = in.readInt();
                }
                flag = in.readInt();
            }
            return obj;
        }

        @Override
        public BookPoi[] newArray(int size) {
            return new BookPoi[size];
        }
    };

    /**
     * Sets every counter to zero and marks the instance present; the other two constructors set
     * the same zeros but take isPresent from the caller.
     */
    public BookPoi() {
        this.isPresent = true;
        this.bookingId = 0;
        this.bookCount = 0;
        this.bookingTimeRemain = 0;
    }

    public BookPoi(boolean isPresent) {
        this.isPresent = isPresent;
        this.bookingId = 0;
        this.bookCount = 0;
        this.bookingTimeRemain = 0;
    }

    public BookPoi(boolean isPresent, int flag) {
        this.isPresent = isPresent;
        this.bookingId = 0;
        this.bookCount = 0;
        this.bookingTimeRemain = 0;
    }

    /**
     * Returns null, not an empty array, when the input is null or empty; a null element keeps a
     * null slot, so [a, null] becomes [a.toDPObject(), null] at the same indices.
     */
    public static DPObject[] toDPObjectArray(BookPoi[] array) {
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
     * Reads tags until one is zero or negative; each known tag assigns its field and any other tag
     * leads to a call to k() before the next tag, so a stream that omits a field leaves its
     * constructor default in place.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int flag = decoder.l();
            if (flag <= 0) {
                break;
            } else if (flag == 2633) {
                this.isPresent = decoder.d();
            } else if (flag == 63621) {
                this.bookCount = decoder.e();
            } else if (flag == 9838) {
                this.bookingId = decoder.e();
            } else if (flag == 17936) {
                this.bookingTimeRemain = decoder.e();
            } else {
                decoder.k();
            }
        }
    }

    /**
     * Each value is stored under its Java field name, which is the key readers of the DPObject
     * form must use.
     */
    public DPObject toDPObject() {
        return new DPObject("BookPoi")
                .c()
                .b("isPresent", this.isPresent)
                .b("bookingId", this.bookingId)
                .b("bookCount", this.bookCount)
                .b("bookingTimeRemain", this.bookingTimeRemain)
                .a();
    }

    /**
     * Writes the four tag/value pairs and then -1, the terminator the CREATOR loop stops on; a tag
     * added here must also be handled in createFromParcel with the same read type.
     */
    @Override
    public void writeToParcel(Parcel out, int parcelableFlags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(9838);
        out.writeInt(this.bookingId);
        out.writeInt(63621);
        out.writeInt(this.bookCount);
        out.writeInt(17936);
        out.writeInt(this.bookingTimeRemain);
        out.writeInt(-1);
    }
}
