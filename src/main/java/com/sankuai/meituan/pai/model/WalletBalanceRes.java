/*
 * Models a response whose payload is a WalletBalance, alongside the inherited status fields
 * isPresent, timestamp, msg and code. Three encodings are kept in step. decode reads the archive
 * format one member hash at a time, writeToParcel and CREATOR write and read an Android Parcel as
 * tag and value pairs ending in -1, and toDPObject builds a DPObject. Each field uses one numeric
 * tag in decode, the Parcel writer and the Parcel reader, so a new field needs its tag added in
 * all three.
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

public class WalletBalanceRes extends PaipaiRes {
    /**
     * Factory passed to Unarchiver calls such as unarchiver.a(...); createInstance chooses the
     * starting instance that decode then fills.
     */
    public static final DecodingFactory<WalletBalanceRes> DECODER = new DecodingFactory<WalletBalanceRes>() {
        @Override
        public WalletBalanceRes[] createArray(int i) {
            return new WalletBalanceRes[i];
        }

        @Override
        public WalletBalanceRes createInstance(int i) {
            // Only the argument 17321 yields an instance with isPresent true; any other value
            // gives isPresent false. Both start with a default WalletBalance whose isPresent is
            // false.
            return i == 17321 ? new WalletBalanceRes() : new WalletBalanceRes(false);
        }
    };
    /**
     * Rebuilds an instance from the layout that writeToParcel produces: an int tag, then that
     * field's value, repeated, with -1 ending the record. Because it starts from the no-argument
     * constructor, a tag absent from the parcel leaves that field at its default.
     */
    public static final Parcelable.Creator<WalletBalanceRes> CREATOR = new Parcelable.Creator<WalletBalanceRes>() {
        @Override
        public WalletBalanceRes[] newArray(int i) {
            return new WalletBalanceRes[i];
        }

        @Override
        public WalletBalanceRes createFromParcel(Parcel parcel) {
            WalletBalanceRes walletBalanceRes = new WalletBalanceRes();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return walletBalanceRes;
                }
                switch (readInt) {
                    case 2633:
                        walletBalanceRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        walletBalanceRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        walletBalanceRes.msg = parcel.readString();
                        break;
                    case 44483:
                        walletBalanceRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // The nested WalletBalance is read with a class loader built for that
                        // class, pairing with writeParcelable in writeToParcel.
                        walletBalanceRes.data = (WalletBalance) parcel.readParcelable(new SingleClassLoader(WalletBalance.class));
                        break;
                }
            }
        }
    };
    /**
     * Payload of the response. The constructors set it to a WalletBalance with isPresent false, so
     * toDPObject passes null for it until decoded data replaces it.
     */
    @SerializedName(alternate = {}, value = "data")
    public WalletBalance data;

    public WalletBalanceRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new WalletBalance(false, 0);
    }

    public WalletBalanceRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new WalletBalance(false, 0);
    }

    /**
     * Increments i before use and builds the nested WalletBalance only while the result is below
     * 12, passing the incremented value on. For example, i = 0 gives new WalletBalance(false, 1),
     * while i = 11 becomes 12 and leaves data null.
     */
    public WalletBalanceRes(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = i < 12 ? new WalletBalance(false, i) : null;
    }

    /**
     * Converts element by element. A null or empty input returns null rather than an empty array,
     * and a null element stays null at the same index.
     */
    public static DPObject[] toDPObjectArray(WalletBalanceRes[] walletBalanceResArr) {
        if (walletBalanceResArr == null || walletBalanceResArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[walletBalanceResArr.length];
        int length = walletBalanceResArr.length;
        for (int i = 0; i < length; i++) {
            if (walletBalanceResArr[i] != null) {
                dPObjectArr[i] = walletBalanceResArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads an int from l() as the member hash. A positive value selects the field to set, a
        // hash not listed here goes to k(), and zero or below ends decoding.
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 10847:
                        this.timestamp = unarchiver.f();
                        break;
                    case 42880:
                        this.msg = unarchiver.i();
                        break;
                    case 44483:
                        this.code = unarchiver.e();
                        break;
                    case 61316:
                        this.data = unarchiver.a(WalletBalance.DECODER);
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public DPObject toDPObject() {
        // The timestamp goes through d(...) while the other fields use b(...). data is included
        // only when its isPresent flag is true; otherwise null is passed under "data".
        return new DPObject("WalletBalanceRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes each field as its tag followed by its value, using the same tags that CREATOR
        // switches on. The order does not matter to the reader, but the final -1 does, since it is
        // what stops the read loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61316);
        parcel.writeParcelable(this.data, i);
        parcel.writeInt(-1);
    }
}
