/*
 * Models a response carrying the inherited status fields plus a nested
 * ScanMallTaskSubmittedDetail, and converts it between an Unarchiver stream, an Android Parcel and
 * a DPObject. The nested detail relies on ScanMallTaskSubmittedDetail's own DECODER, CREATOR and
 * toDPObject. Integer tags tie decode, readFromParcel and writeToParcel together. Its data tag,
 * 61316, is the same value PkgTaskSubmittedRes uses for its own data field.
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
 * @ClassName: ScanMallSubmittedResp
 * @Description: 提交扫码商品接口返回类
 */
public class ScanMallSubmittedResp extends PaipaiRes {
    public static final DecodingFactory<ScanMallSubmittedResp> DECODER = new DecodingFactory<ScanMallSubmittedResp>() {
        @Override
        public ScanMallSubmittedResp[] createArray(int size) {
            return new ScanMallSubmittedResp[size];
        }

        @Override
        public ScanMallSubmittedResp createInstance(int type) {
            // A present instance only for type 33359; any other type gets isPresent false.
            return new ScanMallSubmittedResp(type == 33359);
        }
    };

    public static final Parcelable.Creator<ScanMallSubmittedResp> CREATOR = new Parcelable.Creator<ScanMallSubmittedResp>() {
        public ScanMallSubmittedResp[] createArray(int size) {
            return new ScanMallSubmittedResp[size];
        }

        public ScanMallSubmittedResp readFromParcel(Parcel src) {
            // Begins with the no-argument defaults. So a Parcel lacking the data tag leaves data
            // as the detail object built at depth 0, not null.
            ScanMallSubmittedResp obj = new ScanMallSubmittedResp();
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
                    // Matches writeParcelable in writeToParcel; SingleClassLoader for
                    // ScanMallTaskSubmittedDetail is the loader passed in.
                    obj.data = src.readParcelable(new SingleClassLoader(ScanMallTaskSubmittedDetail.class));
                }

            }
        }

        @Override
        public ScanMallSubmittedResp createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ScanMallSubmittedResp[] newArray(int size) {
            return createArray(size);
        }
    };

    @SerializedName("data")
    public ScanMallTaskSubmittedDetail data;


    /**
     * 自动拷贝
     * 
     * @param decoder 解码器
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Runs until decoder.l() gives zero or less. The 61316 tag passes
        // ScanMallTaskSubmittedDetail.DECODER to decoder.a to build the nested object.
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
                data = decoder.a(ScanMallTaskSubmittedDetail.DECODER);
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
        // writeParcelable records the class and then calls data's own writeToParcel;
        // readParcelable in CREATOR reads that section back through the detail class.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }


    public ScanMallSubmittedResp(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new ScanMallTaskSubmittedDetail(false, 0);
    }

    public ScanMallSubmittedResp() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new ScanMallTaskSubmittedDetail(false, 0);
    }

    /**
     * Depth rises by one per level, capped at 12. Depth 5 builds data at depth 6, while depth 11
     * gives nextDepth 12 and leaves data null.
     */
    public ScanMallSubmittedResp(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // 嵌套层级达到上限后不再创建子对象
        this.data = nextDepth < 12 ? new ScanMallTaskSubmittedDetail(false, nextDepth) : null;
    }

    /**
     * Null or empty input yields null; null elements map to null at the same index.
     */
    public static DPObject[] toDPObjects(ScanMallSubmittedResp[] list) {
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
        // When data is null or marked absent, null is stored under "data".
        return new DPObject("ScanMallSubmittedResp").d()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

}
