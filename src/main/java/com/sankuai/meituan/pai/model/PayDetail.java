/*
 * Holds one payment entry (amount strings, bank and card details, status text and colour, a date
 * and a bill id) and converts it between three forms: a keyed archive read by decode, a DPObject
 * built by toDPObject, and an Android Parcel written by writeToParcel and read back by CREATOR.
 * Each field has one integer key that the archive reader and the parcel format share, so a number
 * must name the same field in decode, createFromParcel and writeToParcel. Every constructor sets
 * strings to "" and numbers to 0, so a field missing from the input stays empty rather than null.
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

public class PayDetail extends BasicModel {

    /**
     * createInstance returns a present instance only for the one type code it checks. Any other
     * code gives an instance whose inherited isPresent flag is false.
     */
    public static final DecodingFactory<PayDetail> DECODER = new DecodingFactory<PayDetail>() {
        @Override
        public PayDetail[] createArray(int len) {
            return new PayDetail[len];
        }

        @Override
        public PayDetail createInstance(int type) {
            return (type == 39596) ? new PayDetail() : new PayDetail(false);
        }
    };

    /**
     * Rebuilds a PayDetail from the tag/value stream that writeToParcel produces. Each tag is
     * matched on its own, so tags may arrive in any order.
     */
    public static final Parcelable.Creator<PayDetail> CREATOR = new Parcelable.Creator<PayDetail>() {
        @Override
        public PayDetail createFromParcel(Parcel in) {
            PayDetail obj = new PayDetail();
            while (true) {
                // Each pass reads one tag, and -1 ends the object. A known tag is followed by
                // exactly one value of the type read in its case, so writer and reader must agree
                // on int versus string for every tag.
                int tag = in.readInt();
                switch (tag) {
                    case -1:
                        return obj;
                    // An unknown tag sets nothing, and the loop reads the next int as a new tag.
                    default:
                        break;
                    case 61312:
                        obj.date = in.readString();
                        break;
                    case 2633:
                        // isPresent travels as an int, and only 1 means true, so 0 or any other
                        // value gives false.
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 29018:
                        obj.bankCardLastDigits = in.readString();
                        break;
                    case 1343:
                        obj.status = in.readInt();
                        break;
                    case 36017:
                        obj.netPay = in.readString();
                        break;
                    case 48714:
                        obj.sum = in.readString();
                        break;
                    case 49051:
                        obj.tag = in.readString();
                        break;
                    case 49066:
                        obj.tax = in.readString();
                        break;
                    case 61715:
                        obj.payType = in.readInt();
                        break;
                    case 59338:
                        obj.bankName = in.readString();
                        break;
                    case 56737:
                        obj.statusTextColor = in.readString();
                        break;
                    case 60087:
                        obj.billId = in.readInt();
                        break;
                    case 20215:
                        obj.statusText = in.readString();
                        break;
                }
            }
        }

        @Override
        public PayDetail[] newArray(int size) {
            return new PayDetail[size];
        }
    };

    @SerializedName("netPay")
    public String netPay;

    @SerializedName("bankCardLastDigits")
    public String bankCardLastDigits;

    @SerializedName("bankName")
    public String bankName;

    @SerializedName("payType")
    public int payType;

    @SerializedName("tax")
    public String tax;

    @SerializedName("sum")
    public String sum;

    @SerializedName("statusTextColor")
    public String statusTextColor;

    @SerializedName("statusText")
    public String statusText;

    @SerializedName("status")
    public int status;

    @SerializedName("tag")
    public String tag;

    @SerializedName("date")
    public String date;

    @SerializedName("billId")
    public int billId;

    /**
     * Marks the object present and gives every field its empty value. CREATOR starts from this
     * object and then overwrites fields from the parcel.
     */
    public PayDetail() {
        this.isPresent = true;
        this.netPay = "";
        this.bankCardLastDigits = "";
        this.bankName = "";
        this.payType = 0;
        this.tax = "";
        this.sum = "";
        this.statusTextColor = "";
        this.statusText = "";
        this.status = 0;
        this.tag = "";
        this.date = "";
        this.billId = 0;
    }

    /**
     * Gives the same empty values as the default constructor, but the caller chooses isPresent.
     * DECODER calls it with false for type codes other than its own.
     */
    public PayDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.netPay = "";
        this.bankCardLastDigits = "";
        this.bankName = "";
        this.payType = 0;
        this.tax = "";
        this.sum = "";
        this.statusTextColor = "";
        this.statusText = "";
        this.status = 0;
        this.tag = "";
        this.date = "";
        this.billId = 0;
    }

    public PayDetail(boolean isPresent, int flag) {
        flag++;
        this.isPresent = isPresent;
        this.netPay = "";
        this.bankCardLastDigits = "";
        this.bankName = "";
        this.payType = 0;
        this.tax = "";
        this.sum = "";
        this.statusTextColor = "";
        this.statusText = "";
        this.status = 0;
        this.tag = "";
        this.date = "";
        this.billId = 0;
    }

    /**
     * Converts element by element and keeps positions. A null entry stays null at the same index,
     * so [a, null] gives [a's DPObject, null]. A null or empty input returns null, not an empty
     * array.
     */
    public static DPObject[] toDPObjectArray(PayDetail[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
        }
        return dpObjects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 1343:
                    this.status = decoder.e();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 20215:
                    this.statusText = decoder.i();
                    break;
                case 29018:
                    this.bankCardLastDigits = decoder.i();
                    break;
                case 36017:
                    this.netPay = decoder.i();
                    break;
                case 48714:
                    this.sum = decoder.i();
                    break;
                case 49051:
                    this.tag = decoder.i();
                    break;
                case 49066:
                    this.tax = decoder.i();
                    break;
                case 56737:
                    this.statusTextColor = decoder.i();
                    break;
                case 59338:
                    this.bankName = decoder.i();
                    break;
                case 60087:
                    this.billId = decoder.e();
                    break;
                case 61312:
                    this.date = decoder.i();
                    break;
                case 61715:
                    this.payType = decoder.e();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Builds a DPObject named "PayDetail" that carries isPresent and all twelve data fields, each
     * under its own field name.
     */
    public DPObject toDPObject() {
        return new DPObject("PayDetail")
                .c()
                .b("isPresent", this.isPresent)
                .b("netPay", this.netPay)
                .b("bankCardLastDigits", this.bankCardLastDigits)
                .b("bankName", this.bankName)
                .b("payType", this.payType)
                .b("tax", this.tax)
                .b("sum", this.sum)
                .b("statusTextColor", this.statusTextColor)
                .b("statusText", this.statusText)
                .b("status", this.status)
                .b("tag", this.tag)
                .b("date", this.date)
                .b("billId", this.billId)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(36017);
        out.writeString(this.netPay);
        out.writeInt(29018);
        out.writeString(this.bankCardLastDigits);
        out.writeInt(59338);
        out.writeString(this.bankName);
        out.writeInt(61715);
        out.writeInt(this.payType);
        out.writeInt(49066);
        out.writeString(this.tax);
        out.writeInt(48714);
        out.writeString(this.sum);
        out.writeInt(56737);
        out.writeString(this.statusTextColor);
        out.writeInt(20215);
        out.writeString(this.statusText);
        out.writeInt(1343);
        out.writeInt(this.status);
        out.writeInt(49051);
        out.writeString(this.tag);
        out.writeInt(61312);
        out.writeString(this.date);
        out.writeInt(60087);
        out.writeInt(this.billId);
        // Without this terminator, createFromParcel would keep reading tags past the end of this
        // object.
        out.writeInt(-1);
    }
}
