/*
 * Models the response to a wallet list request: the inherited status fields isPresent, timestamp,
 * msg and code, plus a WalletDetailListData page as data. decode reads it from the archive format,
 * delegating data to WalletDetailListData.DECODER. writeToParcel and CREATOR move it through a
 * Parcel as tagged values ended by -1, with data nested as a parcelable. toDPObject builds a
 * DPObject and includes data only when that page is marked present.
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

public class WalletDetailListRes extends PaipaiRes {
    public static final DecodingFactory<WalletDetailListRes> DECODER = new DecodingFactory<WalletDetailListRes>() {
        @Override
        public WalletDetailListRes[] createArray(int i) {
            return new WalletDetailListRes[i];
        }

        @Override
        public WalletDetailListRes createInstance(int i) {
            // The argument 27667 gives isPresent true, and any other value gives isPresent false.
            // Either way data starts as an empty page with isPresent false.
            return i == 27667 ? new WalletDetailListRes() : new WalletDetailListRes(false);
        }
    };
    public static final Parcelable.Creator<WalletDetailListRes> CREATOR = new Parcelable.Creator<WalletDetailListRes>() {
        @Override
        public WalletDetailListRes[] newArray(int i) {
            return new WalletDetailListRes[i];
        }

        @Override
        public WalletDetailListRes createFromParcel(Parcel parcel) {
            // Reads tag and value pairs until it meets -1. Fields whose tag never appears keep the
            // defaults of the no-argument constructor.
            WalletDetailListRes walletDetailListRes = new WalletDetailListRes();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt != -1) {
                    switch (readInt) {
                        case 2633:
                            walletDetailListRes.isPresent = parcel.readInt() == 1;
                            break;
                        case 10847:
                            walletDetailListRes.timestamp = parcel.readLong();
                            break;
                        case 42880:
                            walletDetailListRes.msg = parcel.readString();
                            break;
                        case 44483:
                            walletDetailListRes.code = parcel.readInt();
                            break;
                        case 61316:
                            // data is read as a parcelable with a loader for WalletDetailListData,
                            // matching writeParcelable in writeToParcel.
                            walletDetailListRes.data = (WalletDetailListData) parcel.readParcelable(new SingleClassLoader(WalletDetailListData.class));
                            break;
                        default:
                            break;
                    }
                } else {
                    return walletDetailListRes;
                }
            }
        }
    };
    /**
     * The page of list results. The constructors fill it with a WalletDetailListData whose
     * isPresent is false and whose items array is empty.
     */
    @SerializedName(alternate = {}, value = "data")
    public WalletDetailListData data;

    public WalletDetailListRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new WalletDetailListData(false, 0);
    }

    public WalletDetailListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new WalletDetailListData(false, 0);
    }

    public WalletDetailListRes(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // With i = 0 the counter becomes 1, and data is WalletDetailListData(false, 1), which has
        // no items. A starting i of 11 or more yields 12 or more and leaves data null.
        this.data = i < 12 ? new WalletDetailListData(false, i) : null;
    }

    /**
     * A null or empty input gives null rather than an empty array. A null element stays null at
     * its index.
     */
    public static DPObject[] toDPObjectArray(WalletDetailListRes[] walletDetailListResArr) {
        if (walletDetailListResArr == null || walletDetailListResArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[walletDetailListResArr.length];
        int length = walletDetailListResArr.length;
        for (int i = 0; i < length; i++) {
            if (walletDetailListResArr[i] != null) {
                dPObjectArr[i] = walletDetailListResArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Positive member hashes pick a field, and anything not listed is passed to k(). A
            // hash of zero or less ends the loop.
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
                        // Nested data is read through a(...) with WalletDetailListData.DECODER, so
                        // that class's decode fills it.
                        this.data = unarchiver.a(WalletDetailListData.DECODER);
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
        // timestamp is passed through d(...), unlike the other fields. data appears as its own
        // DPObject only when data.isPresent is true, and as null otherwise.
        return new DPObject("WalletDetailListRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Every field is written as tag then value, and the trailing -1 is what stops CREATOR's
        // loop; a new field needs a matching case there.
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
