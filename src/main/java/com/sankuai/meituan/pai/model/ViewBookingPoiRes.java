/*
 * Carries a response holding one nested BookingTask beside the timestamp, message and code it
 * inherits from PaipaiRes, and converts it among archive decoding, DPObject and Parcel forms.
 * Decoding the nested task goes through BookingTask.DECODER, and parcelling goes through
 * writeParcelable and readParcelable with a class loader bound to BookingTask. The depth
 * constructor stops creating nested tasks after a fixed nesting level.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class ViewBookingPoiRes extends PaipaiRes {

    /**
     * Type code 16279 yields a present response; other codes yield one with isPresent false, still
     * holding a default absent task.
     */
    public static final DecodingFactory<ViewBookingPoiRes> DECODER = new DecodingFactory<ViewBookingPoiRes>() {
        @Override
        public ViewBookingPoiRes[] createArray(int size) {
            return new ViewBookingPoiRes[size];
        }

        @Override
        public ViewBookingPoiRes createInstance(int type) {
            if (type == 16279) {
                return new ViewBookingPoiRes();
            }
            return new ViewBookingPoiRes(false);
        }
    };

    public static final Parcelable.Creator<ViewBookingPoiRes> CREATOR = new Parcelable.Creator<ViewBookingPoiRes>() {
        @Override
        public ViewBookingPoiRes createFromParcel(Parcel source) {
            // Loops over tags until -1, so fields may come in any order. The nested task is read
            // with a loader bound to BookingTask, and the timestamp is read as a long, matching
            // writeLong in writeToParcel.
            ViewBookingPoiRes obj = new ViewBookingPoiRes();
            while (true) {
                int i = source.readInt();
                if (-1 == i) {
                    return obj;
                }
                switch (i) {
                    case 2633: // isPresent
                        obj.isPresent = source.readInt() == 1;
                        continue;
                    case 10847: // timestamp
                        obj.timestamp = source.readLong();
                        continue;
                    case 42880: // msg
                        obj.msg = source.readString();
                        continue;
                    case 44483: // code
                        obj.code = source.readInt();
                        continue;
                    case 61316: // data
                        obj.data = source.readParcelable(new SingleClassLoader(BookingTask.class));
                        continue;
                }
            }
        }

        @Override
        public ViewBookingPoiRes[] newArray(int size) {
            return new ViewBookingPoiRes[size];
        }
    };

    @SerializedName("data")
    public BookingTask data;

    /**
     * The nested task starts as an absent BookingTask at depth 0 instead of null, so toDPObject
     * can read data.isPresent on a freshly built response.
     */
    public ViewBookingPoiRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new BookingTask(false, 0);
    }

    public ViewBookingPoiRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new BookingTask(false, 0);
    }

    /**
     * Each level passes depth + 1 to the nested task, which is built only while that value is
     * below 12. For depth 10, nextDepth is 11 and a task is built; for depth 11, nextDepth is 12
     * and data becomes null.
     */
    public ViewBookingPoiRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // nested models are only created up to a fixed depth
        this.data = nextDepth < 12 ? new BookingTask(false, nextDepth) : null;
    }

    /**
     * Null or empty input gives null; otherwise the output matches the input length, with null
     * where the input had null.
     */
    public static DPObject[] toDPObjectArray(ViewBookingPoiRes[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int N = array.length;
            for (int i = 0; i < N; i++) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
            }
            return dpArray;
        } else {
            return null;
        }
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keys at or below zero end decoding, and unknown keys take the default branch so decoding
        // continues. The nested task is replaced wholesale by the object BookingTask.DECODER
        // produces.
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: // isPresent
                    isPresent = decoder.d();
                    continue;
                case 10847: // timestamp
                    timestamp = decoder.f();
                    continue;
                case 42880: // msg
                    msg = decoder.i();
                    continue;
                case 44483: // code
                    code = decoder.e();
                    continue;
                case 61316: // data
                    data = decoder.a(BookingTask.DECODER);
                    continue;
                default:
                    decoder.k();
                    continue;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // A task marked absent is emitted as null rather than as an empty object, so the receiver
        // sees no data instead of blank fields.
        return new DPObject("ViewBookingPoiRes").c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", data.isPresent ? data.toDPObject() : null)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested task is written with writeParcelable, pairing with readParcelable in CREATOR;
        // the closing -1 must come after it for the reader to stop.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(timestamp);
        dest.writeInt(42880);
        dest.writeString(msg);
        dest.writeInt(44483);
        dest.writeInt(code);
        dest.writeInt(61316);
        dest.writeParcelable(data, flags);
        dest.writeInt(-1);
    }
}
