/*
 * Response envelope for the wallet: it keeps the inherited PaipaiRes fields isPresent, timestamp,
 * msg and code, and wraps one MyMoney in data. The three conversion paths mirror one another.
 * Decode sends key 61316 to MyMoney.DECODER, writeToParcel and CREATOR nest the wallet as a
 * Parcelable loaded through MyMoney's class, and toDPObject emits it only when the wallet's
 * isPresent is true. Each path frames the outer fields with the same tags, and the Parcel form
 * ends with -1.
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

public class MyMoneyRes extends PaipaiRes {

    public static final DecodingFactory<MyMoneyRes> DECODER = new DecodingFactory<MyMoneyRes>() {

        public MyMoneyRes[] createArray(int size) {
            return new MyMoneyRes[size];
        }

        public MyMoneyRes createInstance(int type) {
            // Type 14294 yields a present response; other types yield one with isPresent false,
            // still holding a placeholder wallet.
            if (type == 14294) {
                return new MyMoneyRes();
            }
            return new MyMoneyRes(false);
        }
    };

    public static final Parcelable.Creator<MyMoneyRes> CREATOR = new Parcelable.Creator<MyMoneyRes>() {

        @Override
        public MyMoneyRes[] newArray(int size) {
            return new MyMoneyRes[size];
        }

        @Override
        public MyMoneyRes createFromParcel(Parcel source) {
            // Built from the no-argument defaults, so a parcel without tag 61316 leaves data as a
            // wallet marked not present.
            MyMoneyRes obj = new MyMoneyRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    break;
                } else if (i == 2633) {
                    obj.isPresent = source.readInt() == 1;
                } else if (i == 10847) {
                    // The timestamp is a long, so it pairs with writeLong; reading it as an int
                    // would shift every later tag.
                    obj.timestamp = source.readLong();
                } else if (i == 42880) {
                    obj.msg = source.readString();
                } else if (i == 44483) {
                    obj.code = source.readInt();
                } else if (i == 61316) {
                    // MyMoney's CREATOR consumes the nested tags through the wallet's own -1,
                    // leaving this loop at the next outer tag.
                    obj.data = source.readParcelable(new SingleClassLoader(MyMoney.class));
                }
            }
            return obj;
        }
    };

    public static DPObject[] toDPObjectArray(MyMoneyRes[] array) {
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
     * 用户钱包
     */
    @SerializedName("data")
    public MyMoney data;

    public MyMoneyRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // The placeholder wallet is marked not present, so toDPObject writes null for data until a
        // real wallet is decoded or read.
        this.data = new MyMoney(false, 0);
    }

    public MyMoneyRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new MyMoney(false, 0);
    }

    public MyMoneyRes(boolean isPresent, int index) {
        index += 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // An incremented index below 12 gets a nested wallet: index 3 becomes 4 and builds
        // MyMoney(false, 4), while index 11 becomes 12 and leaves data null.
        this.data = index < 12 ? new MyMoney(false, index) : null;

    }


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Ends on a key of zero or less; the tags here match those of createFromParcel and
            // writeToParcel.
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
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
                    this.data = decoder.a(MyMoney.DECODER);
                    break;
                }
    
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * The data entry is the wallet's own DPObject only when data.isPresent is true, otherwise
     * null.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("MyMoneyRes")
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
        // The wallet is written with the caller's flags and, being a MyMoney, finishes with its
        // own -1 before this outer -1.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(-1);
    }
}
