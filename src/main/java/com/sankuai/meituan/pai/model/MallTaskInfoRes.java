/*
 * Wraps a MallTaskInfoDetail as the data payload of a response that also carries the inherited
 * status fields timestamp, msg and code. Its Parcel, archive and DPObject conversions use the same
 * tag scheme as the detail class. The detail is nested as a whole record under its own tag, so the
 * detail's own reader and writer run inside this class's. The constructors fill data with a
 * placeholder marked absent, and the depth form stops building placeholders past a limit.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class MallTaskInfoRes extends PaipaiRes {

    public static final DecodingFactory<MallTaskInfoRes> DECODER = new DecodingFactory<MallTaskInfoRes>() {
        @Override
        public MallTaskInfoRes createInstance(int i) {
            // 52945 gives a present response; any other value gives one with isPresent false.
            return (i == 52945) ? new MallTaskInfoRes() : new MallTaskInfoRes(false);
        }

        @Override
        public MallTaskInfoRes[] createArray(int i) {
            return new MallTaskInfoRes[i];
        }

    };

    public static final Parcelable.Creator<MallTaskInfoRes> CREATOR = new Parcelable.Creator<MallTaskInfoRes>() {
        @Override
        public MallTaskInfoRes[] newArray(int size) {
            return new MallTaskInfoRes[size];
        }

        @Override
        public MallTaskInfoRes createFromParcel(Parcel source) {
            // Fields whose tags never appear keep the no-arg defaults, including the absent data
            // placeholder.
            MallTaskInfoRes mallTaskInfoRes = new MallTaskInfoRes();
            while (true) {
                // Each tag written by writeToParcel needs a case here that reads the same type,
                // since the value that follows is otherwise read as the next tag.
                int i = source.readInt();
                if (i == -1) {
                    return mallTaskInfoRes;
                }
                switch (i) {
                    case(2633):
                        mallTaskInfoRes.isPresent = source.readInt() == 1;
                        break;
                    case(10847):
                        // timestamp is a long on both sides, matching writeLong in writeToParcel.
                        mallTaskInfoRes.timestamp = source.readLong();
                        break;
                    case(42880):
                        mallTaskInfoRes.msg = source.readString();
                        break;
                    case(44483):
                        mallTaskInfoRes.code = source.readInt();
                        break;
                    case(61316):
                        // The nested detail comes back from readParcelable and is cast. A null
                        // written by writeParcelable reads back as null and replaces the default
                        // placeholder.
                        mallTaskInfoRes.data = (MallTaskInfoDetail)source.readParcelable(new SingleClassLoader(MallTaskInfoDetail.class));
                        break;
                }
            }
        }

    };

    @SerializedName("data")
    public MallTaskInfoDetail data;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Stops at the first non-positive value from decoder.l(); positive values pick the
            // field.
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case(2633):
                        this.isPresent = decoder.d();
                        break;
                    case(10847):
                        this.timestamp = decoder.f();
                        break;
                    case(42880):
                        this.msg = decoder.i();
                        break;
                    case(44483):
                        this.code = decoder.e();
                        break;
                    case(61316):
                        this.data = decoder.a(MallTaskInfoDetail.DECODER);
                        break;
                    default:
                        // Values with no case go to decoder.k(), and the loop continues.
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    // Each field is written as a tag followed by its value; -1 ends the record.
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(timestamp);
        parcel.writeInt(42880);
        parcel.writeString(msg);
        parcel.writeInt(44483);
        parcel.writeInt(code);
        parcel.writeInt(61316);
        // data can be null when the depth constructor reached its limit; Parcel.writeParcelable
        // writes a null marker in that case.
        parcel.writeParcelable(data, flags);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(MallTaskInfoRes[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @Override
    public DPObject toDPObject() {
        // data is added only when it is non-null and isPresent. The constructors' placeholder has
        // isPresent false, so a fresh MallTaskInfoRes() yields null for data here.
        return new DPObject("MallTaskInfoRes").d()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", data != null && data.isPresent ? data.toDPObject() : null)
                .a();
    }

    public MallTaskInfoRes() {
        isPresent = true;
        timestamp = 0;
        msg = "";
        code = 0;
        // data starts as a placeholder marked absent rather than null.
        data = new MallTaskInfoDetail(false, 0);
    }

    public MallTaskInfoRes(boolean isPresent) {
        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        data = new MallTaskInfoDetail(false, 0);
    }

    /**
     * Unlike the other two constructors, this one can leave data null. With depth 10, ++depth
     * gives 11, which is below 12, so a placeholder is built with depth 11. With depth 11, ++depth
     * gives 12 and data is null.
     */
    public MallTaskInfoRes(boolean isPresent, int depth) {
        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        // Nested placeholders stop past a fixed nesting depth.
        data = ++depth < 12 ? new MallTaskInfoDetail(false, depth) : null;
    }

}
