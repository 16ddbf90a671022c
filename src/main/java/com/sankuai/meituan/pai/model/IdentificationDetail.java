/*
 * Holds an identity-verification record: audit status, ID card picture URL, rejection reason, real
 * name and ID card number. The same record converts to and from an Unarchiver stream (decode), a
 * DPObject (toDPObject) and an Android Parcel (writeToParcel and CREATOR). Stream and parcel share
 * one set of integer tags per field, and each reader dispatches on those tags. DECODER and the
 * three constructors differ only in the starting value of isPresent. All strings start as "" and
 * auditStatus starts at 0. IdentificationDetailRes nests this class as its data field and creates
 * it through the two-argument constructor.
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

public class IdentificationDetail extends BasicModel {
    public static final DecodingFactory<IdentificationDetail> DECODER = new DecodingFactory<IdentificationDetail>() {
        @Override
        public IdentificationDetail[] createArray(int size) {
            return new IdentificationDetail[size];
        }

        @Override
        public IdentificationDetail createInstance(int type) {
            // Only type 54010 produces an instance with isPresent true. Every other type gets
            // isPresent false with the same empty field values.
            return type == 54010 ? new IdentificationDetail() : new IdentificationDetail(false);
        }
    };
    public static final Parcelable.Creator<IdentificationDetail> CREATOR = new Parcelable.Creator<IdentificationDetail>() {
        @Override
        public IdentificationDetail[] newArray(int size) {
            return new IdentificationDetail[size];
        }

        @Override
        public IdentificationDetail createFromParcel(Parcel source) {
            IdentificationDetail obj = new IdentificationDetail();
            // Consumes tag/value pairs until the -1 terminator written last by writeToParcel.
            // Dispatching by tag means the six pairs may arrive in any order.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        boolean present;
                        // The boolean was written as 1 or 0. Only 1 counts as true here.
                        if (source.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 34289:
                        obj.realName = source.readString();
                        break;
                    case 48845:
                        obj.unpassReason = source.readString();
                        break;
                    case 50375:
                        obj.idCardNo = source.readString();
                        break;
                    case 58745:
                        // Read with readInt to match the writeInt in writeToParcel. A width
                        // mismatch would shift every later tag read from the parcel.
                        obj.auditStatus = source.readInt();
                        break;
                    case 65336:
                        obj.idCardPicUrl = source.readString();
                        break;
                }
            }
        }
    };
    @SerializedName("auditStatus")
    public int auditStatus;
    @SerializedName("idCardPicUrl")
    public String idCardPicUrl;
    @SerializedName("unpassReason")
    public String unpassReason;
    @SerializedName("realName")
    public String realName;
    @SerializedName("idCardNo")
    public String idCardNo;

    /**
     * Starts present, with empty strings rather than null and an audit status of 0.
     */
    public IdentificationDetail() {
        this.idCardPicUrl = "";
        this.unpassReason = "";
        this.idCardNo = "";
        this.realName = "";
        this.auditStatus = 0;
        this.isPresent = true;
    }

    public IdentificationDetail(boolean isPresent) {
        this.idCardPicUrl = "";
        this.unpassReason = "";
        this.idCardNo = "";
        this.realName = "";
        this.auditStatus = 0;
        this.isPresent = isPresent;
    }

    /**
     * IdentificationDetailRes calls this with its current depth. No field here is nested, so the
     * int argument changes nothing and the result equals the one-argument form.
     */
    public IdentificationDetail(boolean isPresent, int i) {
        int depth = i + 1;
        this.idCardPicUrl = "";
        this.unpassReason = "";
        this.idCardNo = "";
        this.realName = "";
        this.auditStatus = 0;
        this.isPresent = isPresent;
    }

    /**
     * Null or zero-length input gives null rather than an empty array. Null elements map to null
     * at the same index, so {x, null, y} becomes a three-slot array with a null in the middle.
     */
    public static DPObject[] toDPObjectArray(IdentificationDetail[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keys from l() until it gets one of zero or less. Each of the six known keys sets
        // one field, and any other positive key goes to k() so reading can move on. A field whose
        // key is absent keeps its prior value.
        while (true) {
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 34289:
                        this.realName = decoder.i();
                        break;
                    case 48845:
                        this.unpassReason = decoder.i();
                        break;
                    case 50375:
                        this.idCardNo = decoder.i();
                        break;
                    case 58745:
                        this.auditStatus = decoder.e();
                        break;
                    case 65336:
                        this.idCardPicUrl = decoder.i();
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

    public DPObject toDPObject() {
        // Every field is passed as is. No field is nested or an array, so none is replaced by null
        // here.
        return new DPObject("IdentificationDetail").c().b("isPresent", this.isPresent).b("idCardPicUrl", this.idCardPicUrl).b("unpassReason", this.unpassReason).b("idCardNo", this.idCardNo).b("realName", this.realName).b("auditStatus", this.auditStatus).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each field as a tag followed by its value, ending with -1. createFromParcel
        // matches on tags, so this write order need not match its case order.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(65336);
        dest.writeString(this.idCardPicUrl);
        dest.writeInt(48845);
        dest.writeString(this.unpassReason);
        dest.writeInt(50375);
        dest.writeString(this.idCardNo);
        dest.writeInt(34289);
        dest.writeString(this.realName);
        dest.writeInt(58745);
        dest.writeInt(this.auditStatus);
        dest.writeInt(-1);
    }
}
