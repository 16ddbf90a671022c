/*
 * Holds a response carrying an array of TopTaskGroup entries, plus timestamp, isPresent, msg and
 * code, which this class assigns but does not declare. writeToParcel emits tag/value pairs ended
 * by -1, and CREATOR reads them back by tag. decode reads the same tags from an Unarchiver, and
 * toDPObject builds a DPObject from the fields. Every reader and writer uses the same tag numbers,
 * so a tag changed in one place must be changed in all of them.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class TopTaskGroupRes extends PaipaiRes {


    /**
     * Every constructor sets this to a zero-length array; a parcel or decode can later replace it.
     */
    @SerializedName("data")
    public TopTaskGroup[] data;

    /**
     * Each int read is a tag naming the field that follows, and -1 ends the object. Because the
     * fields are found by tag, the write order in writeToParcel does not have to match the case
     * order here.
     */
    public static final Parcelable.Creator<TopTaskGroupRes> CREATOR = new Parcelable.Creator<TopTaskGroupRes>() {

        @Override
        public TopTaskGroupRes[] newArray(int size) {

            return new TopTaskGroupRes[size];
        }

        @Override
        public TopTaskGroupRes createFromParcel(Parcel source) {

            TopTaskGroupRes mObject = new TopTaskGroupRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return mObject;
                }
                switch (i) {
                    case 10847:
                        mObject.timestamp = source.readLong();
                        break;
                    case  2633:
                        mObject.isPresent = source.readInt() == 1;
                        break;
                    case  42880:
                        mObject.msg = source.readString();
                        break;
                    case  44483:
                        mObject.code = source.readInt();
                        break;
                    case  61316:
                        // Elements are built through TopTaskGroup.CREATOR, pairing with
                        // writeTypedArray in writeToParcel.
                        mObject.data = source.createTypedArray(TopTaskGroup.CREATOR);
                        break;
                }
            }
        }
    };

    /**
     * Creates instances and arrays of this type for the archive layer when decoding.
     */
    public static final DecodingFactory<TopTaskGroupRes>  DECODER = new DecodingFactory<TopTaskGroupRes>() {

        @Override
        public TopTaskGroupRes[] createArray(int i) {

            return new TopTaskGroupRes[i];
        }

        @Override
        public TopTaskGroupRes createInstance(int i) {
            // Only the argument 36116 gives an instance with isPresent true; any other value, such
            // as 0, gives one with isPresent false.
            if (i == 36116) {
                return new TopTaskGroupRes();
            } else {
                return new TopTaskGroupRes(false);
            }
        }
    };

    /**
     * Converts each element with toDPObject and keeps a null element as null at the same index. A
     * null or zero-length input returns null rather than an empty array; for example, {a, null, b}
     * gives {a's DPObject, null, b's DPObject}.
     */
    public static DPObject[] toDPObjectArray(TopTaskGroupRes[] array) {

        if (array != null && array.length > 0) {
            DPObject[] objects = new DPObject[array.length];
            int i = 0;
            for (int length = array.length; i < length; i++) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
            return objects;
        }
        return null;
    }

    /**
     * The default is a present, empty response: timestamp and code are zero, msg is empty and data
     * has no elements.
     */
    public TopTaskGroupRes() {
        isPresent = true;
        timestamp = 0;
        msg = "";
        code = 0;
        data = new TopTaskGroup[0];
    }

    public TopTaskGroupRes(boolean isPresent) {

        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        data = new TopTaskGroup[0];
    }

    /**
     * Produces the same state as the one-argument constructor.
     */
    public TopTaskGroupRes(boolean isPresent, int i) {
        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        data = new TopTaskGroup[0];
    }

    /**
     * Reads tags until one is zero or negative, then returns. Each listed tag sets one field, so
     * any field missing from the stream keeps its constructor default.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {

        while (true) {
            int i = unarchiver.l();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 10847:
                    timestamp = unarchiver.f();
                    break;
                case  2633:
                    isPresent = unarchiver.d();
                    break;
                case  42880:
                    msg = unarchiver.i();
                    break;
                case  44483:
                    code = unarchiver.e();
                    break;
                case  61316:
                    data = unarchiver.c(TopTaskGroup.DECODER);
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    /**
     * Writes isPresent, timestamp, msg, code and data under keys equal to their field names; data
     * is first converted by TopTaskGroup.toDPObjectArray.
     */
    public DPObject toDPObject() {

        return new DPObject("TopTaskGroupRes")
                .c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", TopTaskGroup.toDPObjectArray(data))
                .a();
    }

    /**
     * Each field is written as its tag followed by its value. The trailing -1 is what stops the
     * loop in CREATOR; without it the reader would keep reading past this object.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(2633);
        // Booleans travel as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(timestamp);
        out.writeInt(42880);
        out.writeString(msg);
        out.writeInt(44483);
        out.writeInt(code);
        out.writeInt(61316);
        out.writeTypedArray(data, flags);
        out.writeInt(-1);
    }
}
