/*
 * Models a response holding the inherited status fields plus a costValue string, and converts it
 * between three forms: an Unarchiver stream through decode, an Android Parcel through
 * writeToParcel and CREATOR, and a DPObject through toDPObject. The archive path and the Parcel
 * path identify each field by the same integer tag. So decode, readFromParcel and writeToParcel
 * must change together whenever a field is added.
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
 * @ClassName: PkgTaskSubmitRes
 */
public class PkgTaskSubmitRes extends PaipaiRes {
    public static final DecodingFactory<PkgTaskSubmitRes> DECODER = new DecodingFactory<PkgTaskSubmitRes>() {
        @Override
        public PkgTaskSubmitRes[] createArray(int size) {
            return new PkgTaskSubmitRes[size];
        }

        @Override
        public PkgTaskSubmitRes createInstance(int type) {
            // Only a type of 58474 yields a present instance; any other type gives isPresent
            // false, with all other fields at their empty or zero defaults.
            return new PkgTaskSubmitRes(type == 58474);
        }
    };

    public static final Parcelable.Creator<PkgTaskSubmitRes> CREATOR = new Parcelable.Creator<PkgTaskSubmitRes>() {
        public PkgTaskSubmitRes[] createArray(int size) {
            return new PkgTaskSubmitRes[size];
        }

        // Reads tag and value pairs until the -1 that writeToParcel appends. Tags are matched by
        // value, so their order is free. A field whose tag never appears keeps the no-argument
        // defaults, so isPresent stays true.
        public PkgTaskSubmitRes readFromParcel(Parcel src) {
            PkgTaskSubmitRes obj = new PkgTaskSubmitRes();
            while (true) {
                int flag = src.readInt();
                if (flag == -1)
                    return obj;
                // Booleans travel as ints: 1 gives true and any other value gives false, matching
                // the 1 or 0 that writeToParcel writes.
                if (flag == 2633)
                    obj.isPresent = src.readInt() == 1;
                else if (flag == 10847)
                    obj.timestamp = src.readLong();
                else if (flag == 42880)
                    obj.msg = src.readString();
                else if (flag == 44483)
                    obj.code = src.readInt();
                else if (flag == 9925)
                    obj.costValue = src.readString();

            }
        }

        @Override
        public PkgTaskSubmitRes createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public PkgTaskSubmitRes[] newArray(int size) {
            return createArray(size);
        }
    };

    @SerializedName("costValue")
    public String costValue;


    /**
     * 自动拷贝
     * 
     * @param decoder 解码器
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Runs until decoder.l() returns zero or less. Each positive result is matched against the
        // same tags the Parcel path uses, and an unmatched one leads to a call to decoder.k()
        // before the next pass.
        while (true) {
            int i = decoder.l();
            if (i <= 0) {
                break;
            }
            if (i == 2633) {
                isPresent = decoder.d();
            } else if (i == 9925) {
                costValue = decoder.i();
            } else if (i == 10847) {
                timestamp = decoder.f();
            } else if (i == 42880) {
                msg = decoder.i();
            } else if (i == 44483) {
                code = decoder.e();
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
        dest.writeInt(9925);
        dest.writeString(this.costValue);
        // This -1 is the only value that ends the read loop in CREATOR, so any new field must be
        // written before it.
        dest.writeInt(-1);
    }


    public PkgTaskSubmitRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.costValue = "";
    }

    public PkgTaskSubmitRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.costValue = "";
    }

    public PkgTaskSubmitRes(boolean isPresent, int depth) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.costValue = "";
    }

    /**
     * A null or empty input gives null, not an empty array. Otherwise the lengths match and null
     * entries stay null, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjects(PkgTaskSubmitRes[] list) {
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
        return new DPObject("PkgTaskSubmitRes").d()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("costValue", this.costValue)
                .a();
    }

}
