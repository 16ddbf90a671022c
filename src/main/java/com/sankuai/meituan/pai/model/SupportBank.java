/*
 * Carries a bank entry made of an icon string, a name string and two integer ids, and converts it
 * between Parcel, archive and DPObject forms. writeToParcel writes key/value pairs ended by -1,
 * and CREATOR reads them back into a default instance. DECODER creates the instance for archive
 * decoding and decode fills it from an Unarchiver. toDPObject and toDPObjectArray build DPObject
 * trees. There is no nested model, so every path handles only strings, ints and the inherited
 * isPresent flag.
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

public class SupportBank extends BasicModel {

    /**
     * Starts from the no-arg constructor, so a key absent from the parcel leaves its id at 0 or
     * its string empty.
     */
    public static final Parcelable.Creator<SupportBank> CREATOR = new Parcelable.Creator<SupportBank>() {
        @Override
        public SupportBank[] newArray(int size) {
            return new SupportBank[size];
        }

        @Override
        public SupportBank createFromParcel(Parcel source) {
            SupportBank obj = new SupportBank();
            // each value is preceded by its field key; -1 ends the record
            while (true) {
                int flag = source.readInt();
                if (flag == -1) {
                    break;
                }

                switch (flag) {
                    case 15432:
                        obj.icon = source.readString();
                        break;
                    case 45089:
                        // Ints are read with readInt to match the writeInt in writeToParcel,
                        // because the parcel is read strictly in order.
                        obj.branchId = source.readInt();
                        break;
                    case 31416:
                        obj.name = source.readString();
                        break;
                    case 56498:
                        obj.bankId = source.readInt();
                        break;
                    case 2633:
                        // Only the value 1 becomes true.
                        obj.isPresent = source.readInt() == 1;
                        break;
                }
            }

            return obj;
        }
    };

    /**
     * Creates instances for archive decoding: type 55170 gives a present instance, and any other
     * type gives one with isPresent false.
     */
    public static final DecodingFactory<SupportBank> DECODER = new DecodingFactory<SupportBank>() {
        public SupportBank[] createArray(int size) {
            return new SupportBank[size];
        }

        public SupportBank createInstance(int type) {
            return (type == 55170) ? new SupportBank() : new SupportBank(false);
        }
    };


    /**
     * 支持银行图标
     */
    @SerializedName("icon")
    public String icon;

    /**
     * 开户支行id
     */
    @SerializedName("branchId")
    public int branchId;

    /**
     * 名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 开户银行id
     */
    @SerializedName("bankId")
    public int bankId;


    /**
     * A null or zero-length input returns null, not an empty array, and null elements stay null at
     * the same index.
     */
    public static DPObject[] toDPObjectArray(SupportBank[] arr) {

        DPObject[] result = null;
        if (arr != null && arr.length > 0) {
            result = new DPObject[arr.length];
            for (int i = 0, len = arr.length; i < len; i++) {
                if (arr[i] != null)
                    result[i] = arr[i].toDPObject();
                else
                    result[i] = null;
            }
        }
        return result;
    }

    /**
     * Both ids start at 0 and both strings start empty, so no field is null after construction.
     */
    public SupportBank() {
        this.isPresent = true;
        this.icon = "";
        this.branchId = 0;
        this.name = "";
        this.bankId = 0;
    }

    public SupportBank(boolean isPresent) {
        this.isPresent = isPresent;
        this.icon = "";
        this.branchId = 0;
        this.name = "";
        this.bankId = 0;
    }

    /**
     * The int argument is ignored; the result matches SupportBank(isPresent).
     */
    public SupportBank(boolean isPresent, int flag) {
        this.isPresent = isPresent;
        this.icon = "";
        this.branchId = 0;
        this.name = "";
        this.bankId = 0;
    }

    /**
     * Uses the same keys as the parcel format, so a changed key must be changed in CREATOR, decode
     * and writeToParcel together. The loop ends once decoder.l() gives zero or less.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        while (true) {
            int flag = decoder.l();
            if (flag <= 0) {
                break;
            }

            switch (flag) {
                case 15432:
                    this.icon = decoder.i();
                    break;
                case 45089:
                    this.branchId = decoder.e();
                    break;
                case 31416:
                    this.name = decoder.i();
                    break;
                case 56498:
                    this.bankId = decoder.e();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;

                // Unknown keys go to decoder.k() and decoding continues.
                default:
                    decoder.k();
                    break;
            }
        }

    }

    /**
     * Each field is passed under its SerializedName name, with isPresent first.
     */
    public DPObject toDPObject() {
        return new DPObject("SupportBank")
                .c()
                .b("isPresent", this.isPresent)
                .b("icon", this.icon)
                .b("branchId", this.branchId)
                .b("name", this.name)
                .b("bankId", this.bankId)
                .a();
    }

    /**
     * Writes isPresent first and then each field after its key; the order only needs to keep each
     * key next to its value, because CREATOR dispatches by key.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(15432);
        dest.writeString(this.icon);

        dest.writeInt(45089);
        dest.writeInt(this.branchId);

        dest.writeInt(31416);
        dest.writeString(this.name);

        dest.writeInt(56498);
        dest.writeInt(this.bankId);

        // The -1 ends the record for CREATOR's loop.
        dest.writeInt(-1);
    }

}
