/*
 * Holds a list entry made of six string fields and an int status, and moves it between three
 * forms: an archive read by decode, a DPObject built by toDPObject, and an Android Parcel written
 * by writeToParcel and read back by CREATOR. In both the parcel and the archive, each field is
 * preceded by a fixed integer key, and the same key pairs a field's write with its read. Changing
 * a key therefore means changing it in every method at once. The parcel form is a run of key-value
 * pairs closed by -1, and field order inside it is free because reads dispatch on the key.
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

public class WalletListItem extends BasicModel {

    /**
     * Factory given to the archive reader: createArray sizes result arrays, and createInstance
     * picks a constructor from the type number it receives.
     */
    public static final DecodingFactory<WalletListItem> DECODER = new DecodingFactory<WalletListItem>() {

        @Override
        public WalletListItem[] createArray(int size) {
            return new WalletListItem[size];
        }

        @Override
        public WalletListItem createInstance(int type) {
            // Only type 35186 yields an instance with isPresent true; any other type number yields
            // one with isPresent false, and its fields keep the empty defaults unless decode sets
            // them.
            if (type == 35186) {
                return new WalletListItem();
            } else {
                return new WalletListItem(false);
            }
        }
    };
    /**
     * Rebuilds an instance from a Parcel in the key-value layout that writeToParcel produces.
     */
    public static final Parcelable.Creator<WalletListItem> CREATOR = new Parcelable.Creator<WalletListItem>() {

        @Override
        public WalletListItem[] newArray(int size) {
            return new WalletListItem[size];
        }

        @Override
        public WalletListItem createFromParcel(Parcel source) {
            // Starts from the default constructor, so a key absent from the parcel leaves its
            // field at an empty string, status 0 or isPresent true.
            WalletListItem object = new WalletListItem();
            // Reads a key and then its value on each pass; the loop exits only when it reads the
            // -1 that writeToParcel appends last.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    break;
                }
                // Each case must read its value with the same type that writeToParcel wrote for
                // that key; for example, key 1343 is followed by an int, so readInt is used, while
                // key 9420 is followed by a string.
                switch (i) {
                case 28599:
                    object.detailNo = source.readString();
                    break;
                case 2633:
                    // Booleans travel as ints: 1 becomes true and any other value becomes false,
                    // matching the 1/0 written for isPresent.
                    object.isPresent = source.readInt() == 1;
                    break;
                case 40366:
                    object.remainingMoney = source.readString();
                    break;
                case 36620:
                    object.type = source.readString();
                    break;
                case 30559:
                    object.createDate = source.readString();
                    break;
                case 30354:
                    object.changeMoney = source.readString();
                    break;
                case 9420:
                    object.title = source.readString();
                    break;
                case 1343:
                    object.status = source.readInt();
                    break;
                }
            }
            return object;
        }
    };
    /**
     * Gson maps JSON keys of the same names onto these fields; status gets no assignment in any
     * constructor, so it starts at 0.
     */
    @SerializedName("type")
    public String type;
    @SerializedName("detailNo")
    public String detailNo;
    @SerializedName("changeMoney")
    public String changeMoney;
    @SerializedName("remainingMoney")
    public String remainingMoney;
    @SerializedName("createDate")
    public String createDate;
    @SerializedName("title")
    public String title;
    @SerializedName("status")
    public int status;

    /**
     * Used by CREATOR and by DECODER for the matching type: marks the object present and sets
     * every string field to empty rather than null, so toDPObject and the parcel writes start from
     * non-null strings.
     */
    public WalletListItem() {
        this.isPresent = true;
        this.type = "";
        this.detailNo = "";
        this.changeMoney = "";
        this.remainingMoney = "";
        this.createDate = "";
        this.title = "";
    }

    /**
     * Same defaults as the no-argument constructor, but the caller chooses isPresent, as DECODER
     * does with false for other type numbers.
     */
    public WalletListItem(boolean isPresent) {
        this.isPresent = isPresent;
        this.type = "";
        this.detailNo = "";
        this.changeMoney = "";
        this.remainingMoney = "";
        this.createDate = "";
        this.title = "";
    }

    /**
     * Sets the same defaults as the one-argument constructor; the depth argument does not change
     * any field here.
     */
    public WalletListItem(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.type = "";
        this.detailNo = "";
        this.changeMoney = "";
        this.remainingMoney = "";
        this.createDate = "";
        this.title = "";
    }

    /**
     * <p/>
     * Converts an array of WalletListItem to DPObject array.
     *
     * @param walletlistitemArray an array of WalletListItem.
     * @return a DPObject array.
     */
    public static DPObject[] toDPObjectArray(WalletListItem[] walletlistitemArray) {
        // Returns null, not an empty array, when the input is null or has length 0; otherwise the
        // result has the same length, and null entries stay null at the same index, so {a, null}
        // becomes {a.toDPObject(), null}.
        DPObject[] dpObjectList = null;
        if (walletlistitemArray != null && walletlistitemArray.length > 0) {
            dpObjectList = new DPObject[walletlistitemArray.length];
            for (int i = 0, size = walletlistitemArray.length; i < size; i++) {
                if (walletlistitemArray[i] != null) {
                    dpObjectList[i] = walletlistitemArray[i].toDPObject();
                } else {
                    dpObjectList[i] = null;
                }
            }
        }
        return dpObjectList;
    }

    /**
     * <p/>
     * Reads this object's fields from an archive.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads key-value pairs until the key read is zero or negative; fields whose keys do not
        // appear keep their current values.
        while (true) {
            int flags = unarchiver.l();
            if (flags <= 0) {
                break;
            }
            // Keys match those used by the parcel code; any key not listed goes to the default
            // branch.
            switch (flags) {
            case 28599:
                this.detailNo = unarchiver.i();
                break;
            case 2633:
                this.isPresent = unarchiver.d();
                break;
            case 40366:
                this.remainingMoney = unarchiver.i();
                break;
            case 36620:
                this.type = unarchiver.i();
                break;
            case 30559:
                this.createDate = unarchiver.i();
                break;
            case 30354:
                this.changeMoney = unarchiver.i();
                break;
            case 9420:
                this.title = unarchiver.i();
                break;
            case 1343:
                this.status = unarchiver.e();
                break;
            default:
                unarchiver.k();
                break;
            }
        }
    }

    /**
     * <p/>
     * Converts this object to a DPObject.
     *
     * @return a DPObject.
     */
    public DPObject toDPObject() {
        // Each entry is named by the same string as the field's SerializedName, with isPresent
        // added first; the numeric keys are not used here.
        return new DPObject("WalletListItem").c()
                .b("isPresent", this.isPresent)
                .b("type", this.type)
                .b("detailNo", this.detailNo)
                .b("changeMoney", this.changeMoney)
                .b("remainingMoney", this.remainingMoney)
                .b("createDate", this.createDate)
                .b("title", this.title)
                .b("status", this.status)
                .a();
    }

    /**
     * <p/>
     * Flatten this object in to a Parcel.
     *
     * @param outParcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May
     * be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // Writes isPresent first and then each field as a key followed by its value; the order
        // differs from the case order in createFromParcel, which reads by key.
        outParcel.writeInt(2633);
        outParcel.writeInt(this.isPresent ? 1 : 0);
        outParcel.writeInt(36620);
        outParcel.writeString(type);
        outParcel.writeInt(28599);
        outParcel.writeString(detailNo);
        outParcel.writeInt(30354);
        outParcel.writeString(changeMoney);
        outParcel.writeInt(40366);
        outParcel.writeString(remainingMoney);
        outParcel.writeInt(30559);
        outParcel.writeString(createDate);
        outParcel.writeInt(9420);
        outParcel.writeString(title);
        outParcel.writeInt(1343);
        outParcel.writeInt(status);
        // This -1 must remain the last int written, because createFromParcel stops only when it
        // reads it.
        outParcel.writeInt(-1);
    }
}
