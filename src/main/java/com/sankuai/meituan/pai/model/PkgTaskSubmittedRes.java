/*
 * Models a response carrying the inherited status fields and a nested PkgTaskSubmittedData, and
 * converts it between an Unarchiver stream, an Android Parcel and a DPObject. The nested data is
 * handled by PkgTaskSubmittedData's own DECODER, CREATOR and toDPObject. Integer tags shared by
 * decode, readFromParcel and writeToParcel identify each field and must stay in step across all
 * three.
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

/**
 * @Package: com.sankuai.meituan.pai.model
 * @ClassName: PkgTaskSubmittedRes
 */
public class PkgTaskSubmittedRes extends PaipaiRes {
    public static final DecodingFactory<PkgTaskSubmittedRes> DECODER = new DecodingFactory<PkgTaskSubmittedRes>() {
        @Override
        public PkgTaskSubmittedRes[] createArray(int size) {
            return new PkgTaskSubmittedRes[size];
        }

        @Override
        public PkgTaskSubmittedRes createInstance(int type) {
            // Present only for type 43045; any other type gives isPresent false.
            return new PkgTaskSubmittedRes(type == 43045);
        }
    };

    public static final Parcelable.Creator<PkgTaskSubmittedRes> CREATOR = new Parcelable.Creator<PkgTaskSubmittedRes>() {
        public PkgTaskSubmittedRes[] createArray(int size) {
            return new PkgTaskSubmittedRes[size];
        }

        public PkgTaskSubmittedRes readFromParcel(Parcel src) {
            // Starts from the no-argument defaults. So a Parcel lacking the 61316 tag leaves data
            // as the absent PkgTaskSubmittedData built at depth 0, not null.
            PkgTaskSubmittedRes obj = new PkgTaskSubmittedRes();
            while (true) {
                int flag = src.readInt();
                if (flag == -1)
                    return obj;
                if (flag == 2633)
                    obj.isPresent = src.readInt() == 1;
                else if (flag == 10847)
                    obj.timestamp = src.readLong();
                else if (flag == 42880)
                    obj.msg = src.readString();
                else if (flag == 44483)
                    obj.code = src.readInt();
                else if (flag == 61316) {
                    // Pairs with writeParcelable in writeToParcel, giving SingleClassLoader for
                    // PkgTaskSubmittedData as the loader.
                    obj.data = src.readParcelable(new SingleClassLoader(PkgTaskSubmittedData.class));
                }

            }
        }

        @Override
        public PkgTaskSubmittedRes createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public PkgTaskSubmittedRes[] newArray(int size) {
            return createArray(size);
        }
    };

    @SerializedName("data")
    public PkgTaskSubmittedData data;


    /**
     * 自动拷贝
     * 
     * @param decoder 解码器
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Stops once decoder.l() returns zero or less. The 61316 tag hands the nested object to
        // decoder.a with PkgTaskSubmittedData.DECODER.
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
            } else if (i == 61316) {
                data = decoder.a(PkgTaskSubmittedData.DECODER);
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
        dest.writeInt(61316);
        // writeParcelable records the class and then calls data.writeToParcel. That writes the
        // nested tags and its own -1 before this object's final -1, and the nested CREATOR
        // consumes exactly that part.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }


    public PkgTaskSubmittedRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // Builds the nested data at depth 0, which in turn builds its UserTaskSubmited at depth 1.
        this.data = new PkgTaskSubmittedData(false, 0);
    }

    public PkgTaskSubmittedRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PkgTaskSubmittedData(false, 0);
    }

    /**
     * Depth rises by one per level with a cap of 12. Called at depth 0, data is built at depth 1
     * and its UserTaskSubmited at depth 2; called at depth 11, data stays null.
     */
    public PkgTaskSubmittedRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // 嵌套层级达到上限后不再创建子对象
        this.data = nextDepth < 12 ? new PkgTaskSubmittedData(false, nextDepth) : null;
    }

    /**
     * Null or empty input gives null; null elements stay null at the same index.
     */
    public static DPObject[] toDPObjects(PkgTaskSubmittedRes[] list) {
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
        // Stores null under data when the nested object's isPresent is false, so an absent default
        // is not written out as a nested DPObject.
        return new DPObject("PkgTaskSubmittedRes").d()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

}
