/*
 * Models the response carrying a single WalletDetail record, plus the inherited status fields
 * isPresent, timestamp, msg and code. decode fills it from the archive format and hands data to
 * WalletDetail.DECODER. writeToParcel and CREATOR round-trip it through a Parcel as tagged values
 * ended by -1, with data nested as a parcelable. toDPObject builds a DPObject and includes data
 * only when that record is marked present.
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

public class WalletDetailRes extends PaipaiRes {
    public static final DecodingFactory<WalletDetailRes> DECODER = new DecodingFactory<WalletDetailRes>() {
        @Override
        public WalletDetailRes[] createArray(int i) {
            return new WalletDetailRes[i];
        }

        @Override
        public WalletDetailRes createInstance(int i) {
            // Only 34909 yields isPresent true; other values give isPresent false. data always
            // starts as a WalletDetail with isPresent false and empty strings.
            return i == 34909 ? new WalletDetailRes() : new WalletDetailRes(false);
        }
    };
    public static final Parcelable.Creator<WalletDetailRes> CREATOR = new Parcelable.Creator<WalletDetailRes>() {
        @Override
        public WalletDetailRes[] newArray(int i) {
            return new WalletDetailRes[i];
        }

        @Override
        public WalletDetailRes createFromParcel(Parcel parcel) {
            // Starts from defaults and overwrites one field per tag read. The loop ends only on
            // -1.
            WalletDetailRes walletDetailRes = new WalletDetailRes();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return walletDetailRes;
                }
                switch (readInt) {
                    case 2633:
                        walletDetailRes.isPresent = parcel.readInt() == 1;
                        break;
                    case 10847:
                        walletDetailRes.timestamp = parcel.readLong();
                        break;
                    case 42880:
                        walletDetailRes.msg = parcel.readString();
                        break;
                    case 44483:
                        walletDetailRes.code = parcel.readInt();
                        break;
                    case 61316:
                        // The record is read with a class loader built for WalletDetail, pairing
                        // with writeParcelable in writeToParcel.
                        walletDetailRes.data = (WalletDetail) parcel.readParcelable(new SingleClassLoader(WalletDetail.class));
                        break;
                }
            }
        }
    };
    /**
     * The single wallet record. It defaults to an empty WalletDetail marked not present, so
     * toDPObject emits null for it until decoding supplies a present one.
     */
    @SerializedName(alternate = {}, value = "data")
    public WalletDetail data;

    public WalletDetailRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new WalletDetail(false, 0);
    }

    public WalletDetailRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new WalletDetail(false, 0);
    }

    public WalletDetailRes(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // The counter is incremented first. For example, i = 3 becomes 4 and gives new
        // WalletDetail(false, 4), while any i of 11 or more reaches 12 and leaves data null.
        this.data = i < 12 ? new WalletDetail(false, i) : null;
    }

    /**
     * Returns null for a null or zero-length array. Otherwise each non-null element is converted
     * in place and null elements stay null.
     */
    public static DPObject[] toDPObjectArray(WalletDetailRes[] walletDetailResArr) {
        if (walletDetailResArr == null || walletDetailResArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[walletDetailResArr.length];
        int length = walletDetailResArr.length;
        for (int i = 0; i < length; i++) {
            if (walletDetailResArr[i] != null) {
                dPObjectArr[i] = walletDetailResArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A hash from l() greater than zero selects a field, and zero or below returns.
            // Unlisted hashes go to k().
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
                        this.data = unarchiver.a(WalletDetail.DECODER);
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
        // Fields go into the DPObject under their JSON names, with timestamp through d(...). data
        // is converted only when data.isPresent is true, and null is passed otherwise.
        return new DPObject("WalletDetailRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", this.data.isPresent ? this.data.toDPObject() : null).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field tags match the cases in CREATOR and decode. The closing -1 is required for CREATOR
        // to stop reading.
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
