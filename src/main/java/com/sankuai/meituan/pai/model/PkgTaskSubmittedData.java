/*
 * Models data holding an array of UserTaskSubmited and one single UserTaskSubmited, and converts
 * it between an Unarchiver stream, an Android Parcel and a DPObject. Each field carries an integer
 * tag shared by decode, readFromParcel and writeToParcel. The nested objects are read and written
 * through UserTaskSubmited's own DECODER, CREATOR and toDPObjects, so that class must support
 * every path used here. Each constructor starts the array as empty rather than null.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

/**
 * @Package: com.sankuai.meituan.pai.model
 * @ClassName: PkgTaskSubmittedData
 */
public class PkgTaskSubmittedData extends BasicModel {
    public static final DecodingFactory<PkgTaskSubmittedData> DECODER = new DecodingFactory<PkgTaskSubmittedData>() {
        @Override
        public PkgTaskSubmittedData[] createArray(int size) {
            return new PkgTaskSubmittedData[size];
        }

        @Override
        public PkgTaskSubmittedData createInstance(int type) {
            // Present only when the type equals 18898; otherwise isPresent is false and the nested
            // fields hold their defaults.
            return new PkgTaskSubmittedData(type == 18898);
        }
    };

    public static final Parcelable.Creator<PkgTaskSubmittedData> CREATOR = new Parcelable.Creator<PkgTaskSubmittedData>() {
        public PkgTaskSubmittedData[] createArray(int size) {
            return new PkgTaskSubmittedData[size];
        }

        public PkgTaskSubmittedData readFromParcel(Parcel src) {
            PkgTaskSubmittedData obj = new PkgTaskSubmittedData();
            while (true) {
                int flag = src.readInt();
                if (flag == -1)
                    return obj;
                if (flag == 2633)
                    obj.isPresent = src.readInt() == 1;
                else if (flag == 21965)
                    obj.subTaskSubmittedList = src.createTypedArray(UserTaskSubmited.CREATOR);
                else if (flag == 22323) {
                    // Pairs with writeParcelable in writeToParcel, passing SingleClassLoader for
                    // UserTaskSubmited as the loader.
                    obj.pkgTaskSubmitted = src.readParcelable(new SingleClassLoader(UserTaskSubmited.class));
                }

            }
        }

        @Override
        public PkgTaskSubmittedData createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public PkgTaskSubmittedData[] newArray(int size) {
            return createArray(size);
        }
    };

    @SerializedName("subTaskSubmittedList")
    public UserTaskSubmited[] subTaskSubmittedList;

    @SerializedName("pkgTaskSubmitted")
    public UserTaskSubmited pkgTaskSubmitted;


    /**
     * 自动拷贝
     * 
     * @param decoder 解码器
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Ends when decoder.l() returns zero or less. The array tag passes
        // UserTaskSubmited.DECODER to decoder.c, and the single-object tag passes it to decoder.a.
        while (true) {
            int i = decoder.l();
            if (i <= 0) {
                break;
            }
            if (i == 2633) {
                isPresent = decoder.d();
            } else if (i == 21965) {
                subTaskSubmittedList = decoder.c(UserTaskSubmited.DECODER);
            } else if (i == 22323) {
                pkgTaskSubmitted = decoder.a(UserTaskSubmited.DECODER);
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
        dest.writeInt(21965);
        dest.writeTypedArray(this.subTaskSubmittedList, flags);
        dest.writeInt(22323);
        dest.writeParcelable(this.pkgTaskSubmitted, flags);
        // This -1 ends the loop in readFromParcel; the fields are written in a fixed order, but
        // the reader does not depend on that order.
        dest.writeInt(-1);
    }


    public PkgTaskSubmittedData(boolean isPresent) {
        this.isPresent = isPresent;
        this.subTaskSubmittedList = new UserTaskSubmited[0];
        this.pkgTaskSubmitted = new UserTaskSubmited(false, 0);
    }

    public PkgTaskSubmittedData() {
        this.isPresent = true;
        this.subTaskSubmittedList = new UserTaskSubmited[0];
        this.pkgTaskSubmitted = new UserTaskSubmited(false, 0);
    }

    /**
     * Depth rises by one per level and stops at 12. Depth 10 builds a child at depth 11, while
     * depth 11 gives nextDepth 12 and leaves pkgTaskSubmitted null.
     */
    public PkgTaskSubmittedData(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.subTaskSubmittedList = new UserTaskSubmited[0];
        // 嵌套层级达到上限后不再创建子对象
        this.pkgTaskSubmitted = nextDepth < 12 ? new UserTaskSubmited(false, nextDepth) : null;
    }

    /**
     * Null or empty input gives null. Otherwise there is one entry per input, and null inputs stay
     * null at the same index.
     */
    public static DPObject[] toDPObjects(PkgTaskSubmittedData[] list) {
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

    /**
     * The single nested object is converted only when its isPresent is true; otherwise null is
     * stored under its key. The array goes through UserTaskSubmited.toDPObjects, so an empty array
     * is also stored as null.
     */
    public DPObject toDPObject() {
        return new DPObject("PkgTaskSubmittedData").d()
                .b("isPresent", this.isPresent)
                .b("subTaskSubmittedList", UserTaskSubmited.toDPObjects(this.subTaskSubmittedList))
                .b("pkgTaskSubmitted", this.pkgTaskSubmitted.isPresent ? this.pkgTaskSubmitted.toDPObject() : null)
                .a();
    }

}
