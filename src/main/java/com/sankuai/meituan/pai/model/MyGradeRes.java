/*
 * Wraps one MyGrade in data, next to the response fields isPresent, timestamp, msg and code
 * inherited from PaipaiRes, and converts the whole response among the archive decode loop, a
 * DPObject and an Android Parcel. The nested grade is handled by delegation. Decode hands key
 * 61316 to MyGrade.DECODER, and the Parcel path writes and reads it as a Parcelable resolved
 * through MyGrade's class. toDPObject includes it only when its own isPresent is true.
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

public class MyGradeRes extends PaipaiRes {

    public static final DecodingFactory<MyGradeRes> DECODER = new DecodingFactory<MyGradeRes>() {

        public MyGradeRes[] createArray(int size) {
            return new MyGradeRes[size];
        }

        public MyGradeRes createInstance(int type) {
            // Type 10410 yields a present response; any other type yields one with isPresent
            // false, still holding a placeholder MyGrade.
            if (type == 10410) {
                return new MyGradeRes();
            }
            return new MyGradeRes(false);
        }
    };

    public static final Parcelable.Creator<MyGradeRes> CREATOR = new Parcelable.Creator<MyGradeRes>() {

        @Override
        public MyGradeRes[] newArray(int size) {
            return new MyGradeRes[size];
        }

        @Override
        public MyGradeRes createFromParcel(Parcel source) {
            // Built from the no-argument defaults, so without tag 61316 data stays a MyGrade
            // marked not present.
            MyGradeRes obj = new MyGradeRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    break;
                } else if (i == 2633) {
                    obj.isPresent = source.readInt() == 1;
                } else if (i == 10847) {
                    obj.timestamp = source.readLong();
                } else if (i == 42880) {
                    obj.msg = source.readString();
                } else if (i == 44483) {
                    obj.code = source.readInt();
                } else if (i == 61316) {
                    // The nested MyGrade is read by its own CREATOR, which consumes its tags and
                    // its -1 before this loop reads the next outer tag.
                    obj.data = source.readParcelable(new SingleClassLoader(MyGrade.class));
                }
            }
            return obj;
        }
    };

    public static DPObject[] toDPObjectArray(MyGradeRes[] array) {
        DPObject[] dps = null;
        if (array != null && array.length > 0) {
            dps = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dps[i] = array[i].toDPObject();
                } else {
                    dps[i] = null;
                }
            }
        }
        return dps;
    }


    /**
     * 用户等级信息
     */
    @SerializedName("data")
    public MyGrade data;

    public MyGradeRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // Data starts as a MyGrade marked not present, which toDPObject turns into a null data
        // entry.
        this.data = new MyGrade(false, 0);
    }

    public MyGradeRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new MyGrade(false, 0);
    }

    public MyGradeRes(boolean isPresent, int index) {
        index += 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The index is bumped first, so a nested MyGrade exists only while index + 1 is below 12:
        // index 0 gives MyGrade(false, 1), while index 11 gives null.
        this.data = index < 12 ? new MyGrade(false, index) : null;

    }


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
            // Key 61316 delegates the nested record to MyGrade.DECODER; every other key behaves as
            // in MyGrade.decode.
            switch (key) {
                case 2633: {
                    this.isPresent = decoder.d();
                    break;
                }
    
                case 10847: {
                    this.timestamp = decoder.f();
                    break;
                }
    
                case 42880: {
                    this.msg = decoder.i();
                    break;
                }
    
                case 44483: {
                    this.code = decoder.e();
                    break;
                }
    
                case 61316: {
                    this.data = decoder.a(MyGrade.DECODER);
                    break;
                }
    
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * The data entry is a nested DPObject only when data.isPresent is true, otherwise null.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("MyGradeRes")
                .c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", data.isPresent ? data.toDPObject() : null)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(10847);
        dest.writeLong(this.timestamp);
        dest.writeInt(42880);
        dest.writeString(this.msg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(61316);
        // The nested MyGrade goes out with the same flags and is read back through a loader for
        // MyGrade's class.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }
}
