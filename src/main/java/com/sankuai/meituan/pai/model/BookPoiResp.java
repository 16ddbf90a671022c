/*
 * Wraps one BookPoi as data alongside the inherited response fields isPresent, timestamp, msg and
 * code, and converts the whole response through the same three forms as BookPoi: archive decoding,
 * a DPObject and a Parcel. Nested conversion is delegated: decode hands the data tag to
 * BookPoi.DECODER, the Parcel path writes and reads data as a nested Parcelable, and toDPObject
 * embeds data's own DPObject. Constructors fill data with a BookPoi whose isPresent is false,
 * which toDPObject turns into a null entry.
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

public class BookPoiResp extends PaipaiRes {

    @SerializedName("data")
    public BookPoi data;

    public static final DecodingFactory<BookPoiResp> DECODER = new DecodingFactory<BookPoiResp>() {
        @Override
        public BookPoiResp[] createArray(int length) {
            return new BookPoiResp[length];
        }

        @Override
        public BookPoiResp createInstance(int type) {
            // Same pattern as BookPoi.DECODER, keyed to this response's own type number.
            return type == 42771 ? new BookPoiResp() : new BookPoiResp(false);
        }
    };

    public static final Parcelable.Creator<BookPoiResp> CREATOR = new Parcelable.Creator<BookPoiResp>() {
        @Override
        public BookPoiResp createFromParcel(Parcel in) {
            BookPoiResp obj = new BookPoiResp();
            // timestamp is read with readLong to match the writeLong in writeToParcel; reading it
            // as an int would leave the stream misaligned for every later tag.
            int flag = in.readInt();

            // -1 marks the end of the tagged fields
            while (flag != -1) {
                if (flag == 2633) {
                    obj.isPresent = in.readInt() == 1;
                } else if (flag == 10847) {
                    obj.timestamp = in.readLong();
                } else if (flag == 42880) {
                    obj.msg = in.readString();
                } else if (flag == 44483) {
                    obj.code = in.readInt();
                } else if (flag == 61316) {
                    // data arrives as a nested Parcelable; the loader is built around
                    // BookPoi.class so the class name recorded by writeParcelable resolves back to
                    // BookPoi.
                    obj.data = (BookPoi) in.readParcelable(new SingleClassLoader(BookPoi.class));
                }

                flag = in.readInt();
            }
            return obj;
        }

        @Override
        public BookPoiResp[] newArray(int size) {
            return new BookPoiResp[size];
        }
    };

    /**
     * Inherited response fields start at zero and empty text; data is a placeholder BookPoi with
     * isPresent false rather than null.
     */
    public BookPoiResp() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new BookPoi(false, 0);
    }

    public BookPoiResp(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new BookPoi(false, 0);
    }

    /**
     * Placeholders are built only while depth stays under 12: flag 0 gives depth 1 and a child
     * BookPoi(false, 1), while flag 11 gives depth 12 and leaves data null.
     */
    public BookPoiResp(boolean isPresent, int flag) {
        // nesting depth of the placeholder children
        int depth = flag + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = depth < 12 ? new BookPoi(false, depth) : null;
    }

    /**
     * Same rule as BookPoi.toDPObjectArray: null or empty input gives null, and each null element
     * keeps a null slot.
     */
    public static DPObject[] toDPObjectArray(BookPoiResp[] array) {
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
     * The data tag is passed with BookPoi.DECODER to the decoder's a(), whose result becomes the
     * nested BookPoi; the other known tags set the inherited response fields, and the loop ends at
     * the first tag that is zero or negative.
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
                this.data = decoder.a(BookPoi.DECODER);
            } else {
                decoder.k();
            }
        }
    }

    /**
     * data is emitted only when its isPresent is true, so the placeholder set by the constructors
     * goes out as null under the "data" key.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("BookPoiResp")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    /**
     * Pairs each tag with the write call its reader expects (writeLong for timestamp, writeString
     * for msg, writeParcelable for data) and closes with -1 for the CREATOR loop.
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
        // writeParcelable records the object's class before its contents, which is why
        // createFromParcel uses readParcelable with a loader for BookPoi; a null data is written
        // as a null marker and read back as null.
        out.writeParcelable(this.data, parcelableFlags);
        out.writeInt(-1);
    }
}
