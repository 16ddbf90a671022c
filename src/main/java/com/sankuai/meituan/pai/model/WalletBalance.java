/*
 * Holds a wallet balance as two strings, the available amount and the tax, and converts it among
 * archive decoding, DPObject and Parcel forms. decode and CREATOR both match per-field int keys,
 * while toDPObject and writeToParcel write the same fields, including the inherited isPresent
 * flag. Both amounts default to the text "0" and are never parsed as numbers here.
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

public class WalletBalance extends BasicModel {

    /**
     * Only type code 37076 yields a balance marked present; any other code yields one marked
     * absent with both amounts at "0".
     */
    public static final DecodingFactory<WalletBalance> DECODER = new DecodingFactory<WalletBalance>() {
        @Override
        public WalletBalance[] createArray(int size) {
            return new WalletBalance[size];
        }

        @Override
        public WalletBalance createInstance(int type) {
            if (type == 37076) {
                return new WalletBalance();
            }
            return new WalletBalance(false);
        }
    };

    public static final Parcelable.Creator<WalletBalance> CREATOR = new Parcelable.Creator<WalletBalance>() {
        @Override
        public WalletBalance createFromParcel(Parcel source) {
            // Reads tagged values until the -1 terminator; tax is written before availableMoney,
            // yet the tags let either order decode. Missing amounts keep "0".
            WalletBalance obj = new WalletBalance();
            while (true) {
                int i = source.readInt();
                if (-1 == i) {
                    return obj;
                }
                switch (i) {
                    case 2633: // isPresent
                        // Stored as 1 or 0 on the wire; any other int reads as false.
                        obj.isPresent = source.readInt() == 1;
                        continue;
                    case 32740: // availableMoney
                        obj.availableMoney = source.readString();
                        continue;
                    case 49066: // tax
                        obj.tax = source.readString();
                        continue;
                }
            }
        }

        @Override
        public WalletBalance[] newArray(int size) {
            return new WalletBalance[size];
        }
    };

    /**
     * 税金
     * <p>
     * Type: String
     * </p>
     */
    @SerializedName("tax")
    public String tax;

    /**
     * 可用金额
     * <p>
     * Type: String
     * </p>
     */
    @SerializedName("availableMoney")
    public String availableMoney;

    /**
     * Amounts default to "0" rather than empty strings, so a balance with fields omitted still
     * shows zero.
     */
    public WalletBalance() {
        this.isPresent = true;
        this.tax = "0";
        this.availableMoney = "0";
    }

    public WalletBalance(boolean isPresent) {
        this.isPresent = isPresent;
        this.tax = "0";
        this.availableMoney = "0";
    }

    public WalletBalance(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.tax = "0";
        this.availableMoney = "0";
    }

    /**
     * Returns null for null or empty input, and leaves a null slot wherever the input slot is
     * null.
     */
    public static DPObject[] toDPObjectArray(WalletBalance[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int N = array.length;
            for (int i = 0; i < N; i++) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
            }
            return dpArray;
        } else {
            return null;
        }
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // A key of zero or below ends the loop, and unknown keys take the default branch. For keys
        // 49066 then 0, only tax is replaced and availableMoney keeps its current value.
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: // isPresent
                    isPresent = decoder.d();
                    continue;
                case 32740: // availableMoney
                    availableMoney = decoder.i();
                    continue;
                case 49066: // tax
                    tax = decoder.i();
                    continue;
                default:
                    decoder.k();
                    continue;
            }
        }
    }

    public DPObject toDPObject() {
        // Emits the flag and both amounts, still as strings, under their field names.
        return new DPObject("WalletBalance").c()
                .b("isPresent", isPresent)
                .b("tax", tax)
                .b("availableMoney", availableMoney)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each tag comes just before its value so CREATOR can dispatch on it, and the closing -1
        // is required for the reader to stop.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(49066);
        dest.writeString(tax);
        dest.writeInt(32740);
        dest.writeString(availableMoney);
        dest.writeInt(-1);
    }
}
