/*
 * Models a response with the inherited status fields plus a userTaskId string, and converts it
 * between an Unarchiver stream, an Android Parcel and a DPObject. Each field carries an integer
 * tag shared by decode, readFromParcel and writeToParcel. The three constructors set the same
 * empty defaults and differ only in how isPresent is set.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * @Package: com.sankuai.meituan.pai.model
 * @ClassName: PoiMallTaskSubmissionRes
 */
public class PoiMallTaskSubmissionRes extends PaipaiRes {
    public static final DecodingFactory<PoiMallTaskSubmissionRes> DECODER = new DecodingFactory<PoiMallTaskSubmissionRes>() {
        @Override
        public PoiMallTaskSubmissionRes[] createArray(int size) {
            return new PoiMallTaskSubmissionRes[size];
        }

        @Override
        public PoiMallTaskSubmissionRes createInstance(int type) {
            // Only type 50188 gives a present instance; any other type leaves isPresent false.
            return new PoiMallTaskSubmissionRes(type == 50188);
        }
    };

    public static final Parcelable.Creator<PoiMallTaskSubmissionRes> CREATOR = new Parcelable.Creator<PoiMallTaskSubmissionRes>() {
        public PoiMallTaskSubmissionRes[] createArray(int size) {
            return new PoiMallTaskSubmissionRes[size];
        }

        // Reads tag and value pairs until -1. The no-argument constructor sets isPresent true
        // beforehand, so a Parcel that omits tag 2633 still yields a present object, and missing
        // strings stay empty.
        public PoiMallTaskSubmissionRes readFromParcel(Parcel src) {
            PoiMallTaskSubmissionRes obj = new PoiMallTaskSubmissionRes();
            while (true) {
                int flag = src.readInt();
                if (flag == -1)
                    return obj;
                // An int of 1 means true; the 0 that writeToParcel writes for false means false.
                if (flag == 2633)
                    obj.isPresent = src.readInt() == 1;
                else if (flag == 10847)
                    obj.timestamp = src.readLong();
                else if (flag == 42880)
                    obj.msg = src.readString();
                else if (flag == 44483)
                    obj.code = src.readInt();
                else if (flag == 55972)
                    obj.userTaskId = src.readString();

            }
        }

        @Override
        public PoiMallTaskSubmissionRes createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public PoiMallTaskSubmissionRes[] newArray(int size) {
            return createArray(size);
        }
    };

    @SerializedName("userTaskId")
    public String userTaskId;


    /**
     * 自动拷贝
     * 
     * @param decoder 解码器
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops while decoder.l() returns a positive value. msg and userTaskId both come from
        // decoder.i, code comes from decoder.e, and timestamp comes from decoder.f.
        while (true) {
            int i = decoder.l();
            if (i <= 0) {
                break;
            }
            if (i == 2633) {
                isPresent = decoder.d();
            } else if (i == 10847) {
                timestamp = decoder.f();
            } else if (i == 42880) {
                msg = decoder.i();
            } else if (i == 44483) {
                code = decoder.e();
            } else if (i == 55972) {
                userTaskId = decoder.i();
            } else {
                decoder.k();
            }
        }
    }

    /**
     * 自动拷贝
     * 
     * @param dest 目标内存
     * @param flags 标志位
     */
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
        // userTaskId is written last, just before the -1 terminator. A new field needs its tag and
        // value written before that -1 and matching branches in both readers.
        dest.writeInt(55972);
        dest.writeString(this.userTaskId);
        dest.writeInt(-1);
    }


    public PoiMallTaskSubmissionRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.userTaskId = "";
    }

    public PoiMallTaskSubmissionRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.userTaskId = "";
    }

    /**
     * Same defaults as the boolean constructor; this class has no nested model that would need a
     * depth.
     */
    public PoiMallTaskSubmissionRes(boolean isPresent, int depth) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.userTaskId = "";
    }

    /**
     * A null or empty array gives null. Otherwise every non-null element is converted, and null
     * elements stay null at their index.
     */
    public static DPObject[] toDPObjects(PoiMallTaskSubmissionRes[] list) {
        if (list == null || list.length <= 0) {
            return null;
        }

        DPObject[] dplist = new DPObject[list.length];
        int i = 0;

        for (int length = list.length; i < length; i++) {
            if (list[i] != null) {
                dplist[i] = list[i].toDPObject();
            } else {
                dplist[i] = null;
            }
        }

        return dplist;
    }

    @Override
    public DPObject toDPObject() {
        // Each entry is keyed by the same name as the field's SerializedName value.
        return new DPObject("PoiMallTaskSubmissionRes").d()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("userTaskId", this.userTaskId)
                .a();
    }

}
