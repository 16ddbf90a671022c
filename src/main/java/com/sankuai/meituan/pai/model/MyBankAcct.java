/*
 * Describes one account card: bank and account names, last digits, card id, a numeric status and
 * its text, an icon URL, two background URLs and start and end colors. It is the element type of
 * MyAccountResp.data. Like the other models, it converts between an Android Parcel, an Unarchiver
 * stream and a DPObject. writeToParcel writes isPresent and the eleven fields, each behind its own
 * int key, and ends with -1. createFromParcel and decode both dispatch on those same key numbers,
 * so the key-to-field mapping must stay identical in all three places. toDPObjectArray is the
 * array form that MyAccountResp uses when building its own DPObject.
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

public class MyBankAcct extends BasicModel {
    public static final DecodingFactory<MyBankAcct> DECODER = new DecodingFactory<MyBankAcct>() {
        public MyBankAcct[] createArray(int size) {
            return (new MyBankAcct[size]);
        }

        public MyBankAcct createInstance(int type) {
            // Type 21802 gives a default instance with isPresent true. Any other type gives
            // isPresent false and the same empty strings and zeros.
            if (type == 21802) {
                return new MyBankAcct();
            }
            return new MyBankAcct(false);
        }
    };
    public static final Parcelable.Creator<MyBankAcct> CREATOR = new Parcelable.Creator<MyBankAcct>() {
        public MyBankAcct[] newArray(int size) {
            return (new MyBankAcct[size]);
        }

        public MyBankAcct createFromParcel(Parcel source) {
            MyBankAcct object = new MyBankAcct();
            // Reads pairs until -1, with cases listed by ascending key rather than in write order,
            // which is harmless because lookup is by key. Keys 1343, 14969 and 44599 carry ints;
            // the eight other field keys carry strings.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 1343:
                        object.status = source.readInt();
                        break;
                    case 2633:
                        // Only a written 1 restores isPresent as true.
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 14969:
                        object.lastDigits = source.readInt();
                        break;
                    case 18575:
                        object.startColor = source.readString();
                        break;
                    case 25093:
                        object.endColor = source.readString();
                        break;
                    case 26980:
                        // The field keeps the name andriodBgURL, as spelled here, in the JSON name
                        // and in the DPObject key, so any code reading it must use that exact
                        // string.
                        object.andriodBgURL = source.readString();
                        break;
                    case 39301:
                        object.statusTxt = source.readString();
                        break;
                    case 44599:
                        object.cardId = source.readInt();
                        break;
                    case 49635:
                        object.iosBgURL = source.readString();
                        break;
                    case 50668:
                        object.acctName = source.readString();
                        break;
                    case 59338:
                        object.bankName = source.readString();
                        break;
                    case 61339:
                        object.iconURL = source.readString();
                        break;
                }
            }
        }
    };
    @SerializedName("andriodBgURL")
    public String andriodBgURL;
    @SerializedName("iosBgURL")
    public String iosBgURL;
    @SerializedName("statusTxt")
    public String statusTxt;
    @SerializedName("status")
    public int status;
    @SerializedName("endColor")
    public String endColor;
    @SerializedName("startColor")
    public String startColor;
    @SerializedName("iconURL")
    public String iconURL;
    @SerializedName("acctName")
    public String acctName;
    @SerializedName("bankName")
    public String bankName;
    @SerializedName("lastDigits")
    public int lastDigits;
    @SerializedName("cardId")
    public int cardId;

    /**
     * Every string starts empty and every int at 0. Fields whose keys are absent from a parcel or
     * stream keep these values rather than null.
     */
    public MyBankAcct() {
        this.isPresent = true;
        this.andriodBgURL = "";
        this.iosBgURL = "";
        this.statusTxt = "";
        this.status = 0;
        this.endColor = "";
        this.startColor = "";
        this.iconURL = "";
        this.acctName = "";
        this.bankName = "";
        this.lastDigits = 0;
        this.cardId = 0;
    }

    public MyBankAcct(boolean isPresent) {
        this.isPresent = isPresent;
        this.andriodBgURL = "";
        this.iosBgURL = "";
        this.statusTxt = "";
        this.status = 0;
        this.endColor = "";
        this.startColor = "";
        this.iconURL = "";
        this.acctName = "";
        this.bankName = "";
        this.lastDigits = 0;
        this.cardId = 0;
    }

    public MyBankAcct(boolean isPresent, int value) {
        int next = value + 1;
        this.isPresent = isPresent;
        this.andriodBgURL = "";
        this.iosBgURL = "";
        this.statusTxt = "";
        this.status = 0;
        this.endColor = "";
        this.startColor = "";
        this.iconURL = "";
        this.acctName = "";
        this.bankName = "";
        this.lastDigits = 0;
        this.cardId = 0;
    }

    public DPObject toDPObject() {
        return new DPObject("MyBankAcct")
                .c()
                .b("isPresent", isPresent)
                .b("andriodBgURL", andriodBgURL)
                .b("iosBgURL", iosBgURL)
                .b("statusTxt", statusTxt)
                .b("status", status)
                .b("endColor", endColor)
                .b("startColor", startColor)
                .b("iconURL", iconURL)
                .b("acctName", acctName)
                .b("bankName", bankName)
                .b("lastDigits", lastDigits)
                .b("cardId", cardId)
                .a();
    }

    /**
     * The order of writes differs from the order of cases in the readers, which is allowed because
     * each value is preceded by its key. A value type change, say cardId from int to string, must
     * be made here and in createFromParcel together, or later keys will be misread.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(26980);
        dest.writeString(andriodBgURL);
        dest.writeInt(49635);
        dest.writeString(iosBgURL);
        dest.writeInt(39301);
        dest.writeString(statusTxt);
        dest.writeInt(1343);
        dest.writeInt(status);
        dest.writeInt(25093);
        dest.writeString(endColor);
        dest.writeInt(18575);
        dest.writeString(startColor);
        dest.writeInt(61339);
        dest.writeString(iconURL);
        dest.writeInt(50668);
        dest.writeString(acctName);
        dest.writeInt(59338);
        dest.writeString(bankName);
        dest.writeInt(14969);
        dest.writeInt(lastDigits);
        dest.writeInt(44599);
        dest.writeInt(cardId);
        // This -1 is the only thing that stops createFromParcel's loop. Inside MyAccountResp's
        // typed array, it marks the end of one element.
        dest.writeInt(-1);
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            // Zero or a negative key ends the element. Keys with no case go to decoder.k(), so an
            // unknown field in the stream is passed over without touching any of the twelve
            // values.
            if (key <= 0) {
                break;
            }

            switch (key) {
                // Three keys decode ints (status here, lastDigits and cardId below); the rest
                // decode strings, matching the parcel layout key for key.
                case 1343: {
                    this.status = decoder.e();
                    break;
                }
                case 2633: {
                    this.isPresent = decoder.d();
                    break;
                }
                case 14969: {
                    this.lastDigits = decoder.e();
                    break;
                }
                case 18575: {
                    this.startColor = decoder.i();
                    break;
                }
                case 25093: {
                    this.endColor = decoder.i();
                    break;
                }
                case 26980: {
                    this.andriodBgURL = decoder.i();
                    break;
                }
                case 39301: {
                    this.statusTxt = decoder.i();
                    break;
                }
                case 44599: {
                    this.cardId = decoder.e();
                    break;
                }
                case 49635: {
                    this.iosBgURL = decoder.i();
                    break;
                }
                case 50668: {
                    this.acctName = decoder.i();
                    break;
                }
                case 59338: {
                    this.bankName = decoder.i();
                    break;
                }
                case 61339: {
                    this.iconURL = decoder.i();
                    break;
                }
                default: {
                    decoder.k();
                    break;
                }
            }
        }
    }

    public static DPObject[] toDPObjectArray(MyBankAcct[] array) {
        // Returns null for null or empty input, which is why an empty MyAccountResp.data becomes
        // null in its DPObject. For [x, null, y] it returns three slots, with the middle left
        // null.
        DPObject[] result = null;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }
}
