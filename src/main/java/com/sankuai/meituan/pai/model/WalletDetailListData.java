/*
 * Models one page of wallet list results: a hasNext flag and an array of WalletListItem, plus the
 * inherited isPresent flag. decode fills it from the archive format, and CREATOR and writeToParcel
 * move it through a Parcel as tagged values ended by -1. toDPObject builds a DPObject and hands
 * the items to WalletListItem.toDPObjectArray. WalletDetailListRes holds it as its data field.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class WalletDetailListData extends BasicModel {
    public static final DecodingFactory<WalletDetailListData> DECODER = new DecodingFactory<WalletDetailListData>() {
        @Override
        public WalletDetailListData[] createArray(int i) {
            return new WalletDetailListData[i];
        }

        @Override
        public WalletDetailListData createInstance(int i) {
            // 65238 gives isPresent true, and any other value gives isPresent false. Both start
            // with hasNext false and an empty items array.
            return i == 65238 ? new WalletDetailListData() : new WalletDetailListData(false);
        }
    };
    public static final Parcelable.Creator<WalletDetailListData> CREATOR = new Parcelable.Creator<WalletDetailListData>() {
        @Override
        public WalletDetailListData[] newArray(int i) {
            return new WalletDetailListData[i];
        }

        @Override
        public WalletDetailListData createFromParcel(Parcel parcel) {
            WalletDetailListData walletDetailListData = new WalletDetailListData();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return walletDetailListData;
                }
                switch (readInt) {
                    case 2633:
                        walletDetailListData.isPresent = parcel.readInt() == 1;
                        break;
                    case 40234:
                        // Booleans travel as ints, with 1 meaning true; any other int reads as
                        // false.
                        walletDetailListData.hasNext = parcel.readInt() == 1;
                        break;
                    case 57917:
                        // The items array is rebuilt with WalletListItem.CREATOR, pairing with
                        // writeTypedArray in writeToParcel.
                        walletDetailListData.items = parcel.createTypedArray(WalletListItem.CREATOR);
                        break;
                }
            }
        }
    };
    @SerializedName(alternate = {}, value = "hasNext")
    public boolean hasNext;
    /**
     * Starts as an empty array, not null, in every constructor.
     */
    @SerializedName(alternate = {}, value = "items")
    public WalletListItem[] items;

    public WalletDetailListData() {
        this.isPresent = true;
        this.hasNext = false;
        this.items = new WalletListItem[0];
    }

    public WalletDetailListData(boolean isPresent) {
        this.isPresent = isPresent;
        this.hasNext = false;
        this.items = new WalletListItem[0];
    }

    /**
     * The counter is incremented but nothing here reads it, so this matches
     * WalletDetailListData(isPresent).
     */
    public WalletDetailListData(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.hasNext = false;
        this.items = new WalletListItem[0];
    }

    public static DPObject[] toDPObjectArray(WalletDetailListData[] walletDetailListDataArr) {
        if (walletDetailListDataArr == null || walletDetailListDataArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[walletDetailListDataArr.length];
        int length = walletDetailListDataArr.length;
        for (int i = 0; i < length; i++) {
            if (walletDetailListDataArr[i] != null) {
                dPObjectArr[i] = walletDetailListDataArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 40234:
                        this.hasNext = unarchiver.d();
                        break;
                    case 57917:
                        // Items come from c(...) with WalletListItem.DECODER, whereas the single
                        // nested objects in the Res classes go through a(...).
                        this.items = unarchiver.c(WalletListItem.DECODER);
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

    public DPObject toDPObject() {
        // The items array is converted by WalletListItem.toDPObjectArray before being passed under
        // "items".
        return new DPObject("WalletDetailListData").c().b("isPresent", this.isPresent).b("hasNext", this.hasNext).b("items", WalletListItem.toDPObjectArray(this.items)).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(40234);
        parcel.writeInt(this.hasNext ? 1 : 0);
        parcel.writeInt(57917);
        // writeTypedArray writes the array length and then each element through WalletListItem's
        // own writeToParcel. WalletListItem's layout must therefore match what its CREATOR reads.
        parcel.writeTypedArray(this.items, i);
        parcel.writeInt(-1);
    }
}
