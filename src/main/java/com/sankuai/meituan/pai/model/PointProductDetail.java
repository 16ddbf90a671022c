/*
 * Holds one product record (title, desc, picture, ruleDesc, point, price, skuId, skuType, plus the
 * inherited isPresent flag) and moves it between three forms: an archive read by decode, a
 * DPObject built by toDPObject, and an Android Parcel written by writeToParcel and read back by
 * CREATOR. Both readers loop over integer keys, assign the field that matches each key and stop at
 * a terminator. The keys written in writeToParcel must therefore stay identical to those matched
 * in createFromParcel and decode. Every constructor sets the strings to "" and the numbers to 0,
 * so a new instance has none of its own string fields null.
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

public class PointProductDetail extends BasicModel {
    /**
     * Archive factory: createInstance returns a present instance only for the one type code it
     * checks. Any other code yields an instance built with isPresent false.
     */
    public static final DecodingFactory<PointProductDetail> DECODER = new DecodingFactory<PointProductDetail>() {
        @Override
        public PointProductDetail[] createArray(int i) {
            return new PointProductDetail[i];
        }

        @Override
        public PointProductDetail createInstance(int i) {
            if (i == 30381) {
                return new PointProductDetail();
            }
            return new PointProductDetail(false);
        }
    };
    public static final Parcelable.Creator<PointProductDetail> CREATOR = new Parcelable.Creator<PointProductDetail>() {
        @Override
        public PointProductDetail[] newArray(int i) {
            return new PointProductDetail[i];
        }

        @Override
        public PointProductDetail createFromParcel(Parcel parcel) {
            // Starts from the default constructor, so a field whose key never appears in the
            // parcel keeps its empty-string or zero default.
            PointProductDetail pointProductDetail = new PointProductDetail();
            while (true) {
                int readInt = parcel.readInt();
                // -1 is the terminator that writeToParcel writes last; reading stops there and
                // returns the object as filled so far.
                if (readInt != -1) {
                    switch (readInt) {
                        case 1751:
                            pointProductDetail.ruleDesc = parcel.readString();
                            break;
                        case 2633:
                            // Booleans travel as an int and only 1 reads back true, so a written 1
                            // gives true and 0, or any other value, gives false.
                            pointProductDetail.isPresent = parcel.readInt() == 1;
                            break;
                        case 9420:
                            pointProductDetail.title = parcel.readString();
                            break;
                        case 21454:
                            pointProductDetail.point = parcel.readInt();
                            break;
                        case 26988:
                            pointProductDetail.skuType = parcel.readInt();
                            break;
                        case 33134:
                            pointProductDetail.picture = parcel.readString();
                            break;
                        case 46870:
                            pointProductDetail.price = parcel.readInt();
                            break;
                        case 62878:
                            pointProductDetail.skuId = parcel.readInt();
                            break;
                        case 65215:
                            pointProductDetail.desc = parcel.readString();
                            break;
                        // An unmatched key assigns nothing, and the loop goes on to read the next
                        // int as a key.
                        default:
                            break;
                    }
                } else {
                    return pointProductDetail;
                }
            }
        }
    };
    @SerializedName("desc")
    public String desc;
    @SerializedName("picture")
    public String picture;
    @SerializedName("point")
    public int point;
    @SerializedName("price")
    public int price;
    @SerializedName("ruleDesc")
    public String ruleDesc;
    @SerializedName("skuId")
    public int skuId;
    @SerializedName("skuType")
    public int skuType;
    @SerializedName("title")
    public String title;

    /**
     * Used by CREATOR and by the DECODER when the type code matches, so those instances start out
     * present.
     */
    public PointProductDetail() {
        this.isPresent = true;
        this.price = 0;
        this.skuType = 0;
        this.ruleDesc = "";
        this.point = 0;
        this.picture = "";
        this.desc = "";
        this.title = "";
        this.skuId = 0;
    }

    /**
     * Same defaults, with presence chosen by the caller; the DECODER passes false for type codes
     * it does not match.
     */
    public PointProductDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.price = 0;
        this.skuType = 0;
        this.ruleDesc = "";
        this.point = 0;
        this.picture = "";
        this.desc = "";
        this.title = "";
        this.skuId = 0;
    }

    /**
     * Sets the same defaults as the one-argument constructor; this class holds no nested model to
     * build.
     */
    public PointProductDetail(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.price = 0;
        this.skuType = 0;
        this.ruleDesc = "";
        this.point = 0;
        this.picture = "";
        this.desc = "";
        this.title = "";
        this.skuId = 0;
    }

    /**
     * Returns null, not an empty array, for a null or zero-length input. Otherwise each slot maps
     * one-to-one, so [a, null, b] becomes [a's DPObject, null, b's DPObject].
     */
    public static DPObject[] toDPObjectArray(PointProductDetail[] details) {
        if (details == null || details.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[details.length];
        int length = details.length;
        for (int i = 0; i < length; i++) {
            if (details[i] != null) {
                objects[i] = details[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            // The loop ends on the first key that is zero or negative, so only positive values are
            // treated as field keys.
            if (memberHash > 0) {
                switch (memberHash) {
                    case 1751:
                        this.ruleDesc = unarchiver.i();
                        break;
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 9420:
                        this.title = unarchiver.i();
                        break;
                    case 21454:
                        this.point = unarchiver.e();
                        break;
                    case 26988:
                        this.skuType = unarchiver.e();
                        break;
                    case 33134:
                        this.picture = unarchiver.i();
                        break;
                    case 46870:
                        this.price = unarchiver.e();
                        break;
                    case 62878:
                        this.skuId = unarchiver.e();
                        break;
                    case 65215:
                        this.desc = unarchiver.i();
                        break;
                    // Keys that match no field are handed to unarchiver.k() before the next key is
                    // read.
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Carries isPresent and all eight fields under the same names as the SerializedName
     * annotations.
     */
    public DPObject toDPObject() {
        return new DPObject("PointProductDetail").c().b("isPresent", this.isPresent).b("price", this.price).b("skuType", this.skuType).b("ruleDesc", this.ruleDesc).b("point", this.point).b("picture", this.picture).b("desc", this.desc).b("title", this.title).b("skuId", this.skuId).a();
    }

    /**
     * Writes each field as a key int followed by its value, then -1. Strings use writeString, and
     * the numbers and the isPresent flag use writeInt, matching the read call for the same key in
     * createFromParcel. The write order need not match the reader, because the reader dispatches
     * on each key.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(46870);
        parcel.writeInt(this.price);
        parcel.writeInt(26988);
        parcel.writeInt(this.skuType);
        parcel.writeInt(1751);
        parcel.writeString(this.ruleDesc);
        parcel.writeInt(21454);
        parcel.writeInt(this.point);
        parcel.writeInt(33134);
        parcel.writeString(this.picture);
        parcel.writeInt(65215);
        parcel.writeString(this.desc);
        parcel.writeInt(9420);
        parcel.writeString(this.title);
        parcel.writeInt(62878);
        parcel.writeInt(this.skuId);
        // Ends the read loop in createFromParcel; without it the reader would keep treating
        // whatever follows in the parcel as keys.
        parcel.writeInt(-1);
    }
}
