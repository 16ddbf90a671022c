/*
 * Holds photo-edit settings: a road name and address, two integer prices, a list of per-photo-type
 * prices and a list of business-status options. It converts them between an Android Parcel, the
 * Unarchiver stream, a DPObject and Gson JSON. writeToParcel and createFromParcel use one numeric
 * key per field, closed by -1, and decode maps the same keys onto the same fields, so the three
 * key sets must stay aligned. Fields start as empty strings, zero-length arrays and zeros, and
 * isPresent separates a real object from a placeholder.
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

/**
 * 图片编辑信息
 */
public class PhotoEditInfo extends BasicModel {
    public static final DecodingFactory<PhotoEditInfo> DECODER = new DecodingFactory<PhotoEditInfo>() {
        @Override
        public PhotoEditInfo[] createArray(int size) {
            return new PhotoEditInfo[size];
        }

        @Override
        public PhotoEditInfo createInstance(int type) {
            // Type 9350 gives a present instance; any other type value gives one with isPresent
            // false.
            return type == 9350 ? new PhotoEditInfo() : new PhotoEditInfo(false);
        }
    };
    public static final Parcelable.Creator<PhotoEditInfo> CREATOR = new Parcelable.Creator<PhotoEditInfo>() {
        @Override
        public PhotoEditInfo[] newArray(int size) {
            return new PhotoEditInfo[size];
        }

        @Override
        public PhotoEditInfo createFromParcel(Parcel source) {
            // Begins with the defaults and isPresent true. Keys may arrive in any order, only the
            // keys that are present overwrite fields, and -1 ends the loop.
            PhotoEditInfo object = new PhotoEditInfo();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 142:
                        object.roadName = source.readString();
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 27351:
                        object.roadAddress = source.readString();
                        break;
                    case 45881:
                        // Both lists are rebuilt through their element CREATORs, which matches
                        // writeTypedArray on the writing side.
                        object.photoTypePriceList = source.createTypedArray(PhotoTypePrice.CREATOR);
                        break;
                    case 50719:
                        // basePrice and pointNamePrice are plain ints with no range check; a
                        // parcel without their keys leaves them at 0.
                        object.basePrice = source.readInt();
                        break;
                    case 63930:
                        object.bizStatusList = source.createTypedArray(Options.CREATOR);
                        break;
                    case 65188:
                        object.pointNamePrice = source.readInt();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * 基础报价
     */
    @SerializedName("basePrice")
    public int basePrice;
    /**
     * 商家状态选项列表
     */
    @SerializedName("bizStatusList")
    public Options[] bizStatusList;
    /**
     * 图片类型报价列表
     */
    @SerializedName("photoTypePriceList")
    public PhotoTypePrice[] photoTypePriceList;
    /**
     * 点名称报价
     */
    @SerializedName("pointNamePrice")
    public int pointNamePrice;
    /**
     * 道路地址
     */
    @SerializedName("roadAddress")
    public String roadAddress;
    /**
     * 道路名称
     */
    @SerializedName("roadName")
    public String roadName;

    /**
     * isPresent comes from the caller; no nested single object is created, only empty strings,
     * zero-length arrays and zeros.
     */
    public PhotoEditInfo(boolean isPresent) {
        this.roadName = "";
        this.roadAddress = "";
        this.photoTypePriceList = new PhotoTypePrice[0];
        this.isPresent = isPresent;
        this.bizStatusList = new Options[0];
        this.pointNamePrice = 0;
        this.basePrice = 0;
    }

    public PhotoEditInfo(boolean isPresent, int i) {
        this.roadName = "";
        this.roadAddress = "";
        this.photoTypePriceList = new PhotoTypePrice[0];
        this.isPresent = isPresent;
        this.bizStatusList = new Options[0];
        this.pointNamePrice = 0;
        this.basePrice = 0;
    }

    /**
     * Used by createFromParcel and by createInstance for type 9350.
     */
    public PhotoEditInfo() {
        this.isPresent = true;
        this.roadName = "";
        this.roadAddress = "";
        this.photoTypePriceList = new PhotoTypePrice[0];
        this.bizStatusList = new Options[0];
        this.pointNamePrice = 0;
        this.basePrice = 0;
    }

    /**
     * Reads keys until one is zero or negative. The two lists go through PhotoTypePrice.DECODER
     * and Options.DECODER, and any key without a case is passed to decoder.k().
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case 142:
                        this.roadName = decoder.i();
                        break;
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 27351:
                        this.roadAddress = decoder.i();
                        break;
                    case 45881:
                        this.photoTypePriceList = decoder.c(PhotoTypePrice.DECODER);
                        break;
                    case 50719:
                        this.basePrice = decoder.e();
                        break;
                    case 63930:
                        this.bizStatusList = decoder.c(Options.DECODER);
                        break;
                    case 65188:
                        this.pointNamePrice = decoder.e();
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Builds a DPObject keyed by field names. Both lists pass through their element type's
     * toDPObjectArray, and the two prices are added as ints.
     */
    public DPObject toDPObject() {
        return new DPObject("PhotoEditInfo").c().b("isPresent", this.isPresent).b("roadName", this.roadName).b("roadAddress", this.roadAddress).b("photoTypePriceList", PhotoTypePrice.toDPObjectArray(this.photoTypePriceList)).b("bizStatusList", Options.toDPObjectArray(this.bizStatusList)).b("pointNamePrice", this.pointNamePrice).b("basePrice", this.basePrice).a();
    }

    /**
     * Writes isPresent as 1 or 0, then each key and value in a fixed order, and ends with the -1
     * key that stops createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(142);
        dest.writeString(this.roadName);
        dest.writeInt(27351);
        dest.writeString(this.roadAddress);
        dest.writeInt(45881);
        dest.writeTypedArray(this.photoTypePriceList, flags);
        dest.writeInt(63930);
        dest.writeTypedArray(this.bizStatusList, flags);
        dest.writeInt(65188);
        dest.writeInt(this.pointNamePrice);
        dest.writeInt(50719);
        dest.writeInt(this.basePrice);
        dest.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for null or empty input; null elements stay null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(PhotoEditInfo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objArr[i] = array[i].toDPObject();
            } else {
                objArr[i] = null;
            }
        }
        return objArr;
    }
}
