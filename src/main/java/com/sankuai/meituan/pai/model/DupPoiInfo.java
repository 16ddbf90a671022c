/*
 * Point-of-interest record that extends BasePoi with branch, category, picture and region fields,
 * and serves as the element type of DupListRes.data. It is built from an Unarchiver stream through
 * DECODER and decode, or from a Parcel through CREATOR. It is written back through writeToParcel
 * or toDPObject. All thirteen values travel as an int tag followed by the value. Eight of them
 * (isPresent, latitude, longitude, distance, phone, address, pointName, poiId) are not declared
 * here and come from the superclass, so both formats cover that inherited data as well as the five
 * fields below.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class DupPoiInfo extends BasePoi {
    public static final DecodingFactory<DupPoiInfo> DECODER = new DecodingFactory<DupPoiInfo>() {
        @Override
        public DupPoiInfo[] createArray(int i) {
            return new DupPoiInfo[i];
        }

        @Override
        public DupPoiInfo createInstance(int i) {
            // Only 13226 gives the defaults with isPresent true; every other argument gives
            // isPresent false with the same empty values.
            return i == 13226 ? new DupPoiInfo() : new DupPoiInfo(false);
        }
    };
    public static final Parcelable.Creator<DupPoiInfo> CREATOR = new Parcelable.Creator<DupPoiInfo>() {
        @Override
        public DupPoiInfo[] newArray(int i) {
            return new DupPoiInfo[i];
        }

        @Override
        public DupPoiInfo createFromParcel(Parcel parcel) {
            // Starting from the no-argument constructor leaves any string whose tag is absent as
            // "" rather than null, and any int as 0.
            DupPoiInfo dupPoiInfo = new DupPoiInfo();
            while (true) {
                int tag = parcel.readInt();
                // The loop ends only on -1, which writeToParcel always writes last.
                if (tag == -1) {
                    return dupPoiInfo;
                }
                switch (tag) {
                    // The cases run in tag order, while writeToParcel writes latitude before
                    // longitude and uses its own order throughout. Matching by tag makes the two
                    // orders independent.
                    case 415:
                        dupPoiInfo.longitude = parcel.readInt();
                        break;
                    case 1607:
                        dupPoiInfo.latitude = parcel.readInt();
                        break;
                    case 2633:
                        dupPoiInfo.isPresent = parcel.readInt() == 1;
                        break;
                    case 8291:
                        dupPoiInfo.address = parcel.readString();
                        break;
                    case 9193:
                        dupPoiInfo.branchName = parcel.readString();
                        break;
                    case 12652:
                        dupPoiInfo.defaultPicUrl = parcel.readString();
                        break;
                    case 13310:
                        dupPoiInfo.categoryId = parcel.readInt();
                        break;
                    case 15157:
                        dupPoiInfo.phone = parcel.readString();
                        break;
                    case 22363:
                        dupPoiInfo.poiId = parcel.readInt();
                        break;
                    case 39620:
                        dupPoiInfo.distance = parcel.readInt();
                        break;
                    case 41222:
                        dupPoiInfo.pointName = parcel.readString();
                        break;
                    case 58829:
                        dupPoiInfo.categoryName = parcel.readString();
                        break;
                    case 59224:
                        dupPoiInfo.mainRegionName = parcel.readString();
                        break;
                }
            }
        }
    };
    /**
     * The five fields declared in this class; the other eight values handled here are inherited.
     */
    @SerializedName("branchName")
    public String branchName;
    @SerializedName("categoryId")
    public int categoryId;
    @SerializedName("categoryName")
    public String categoryName;
    @SerializedName("defaultPicUrl")
    public String defaultPicUrl;
    @SerializedName("mainRegionName")
    public String mainRegionName;

    /**
     * Used by DupListRes.toDPObject for its data array. Null or empty input returns null. Null
     * elements stay null at their index, so {p, null, q} becomes {p.toDPObject(), null,
     * q.toDPObject()}.
     */
    public static DPObject[] toDPObjectArray(DupPoiInfo[] infos) {
        if (infos == null || infos.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[infos.length];
        for (int i = 0; i < infos.length; i++) {
            if (infos[i] != null) {
                objects[i] = infos[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int tag = unarchiver.l();
            // Positive tags are dispatched to a field, and the first tag at or below zero ends
            // decoding. Tags not listed go to the default branch so the loop continues.
            if (tag > 0) {
                switch (tag) {
                    // Each tag here is the same number the parcel path uses for that field, so
                    // both formats agree on which value belongs to which field.
                    case 415:
                        this.longitude = unarchiver.e();
                        break;
                    case 1607:
                        this.latitude = unarchiver.e();
                        break;
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 8291:
                        this.address = unarchiver.i();
                        break;
                    case 9193:
                        this.branchName = unarchiver.i();
                        break;
                    case 12652:
                        this.defaultPicUrl = unarchiver.i();
                        break;
                    case 13310:
                        this.categoryId = unarchiver.e();
                        break;
                    case 15157:
                        this.phone = unarchiver.i();
                        break;
                    case 22363:
                        this.poiId = unarchiver.e();
                        break;
                    case 39620:
                        this.distance = unarchiver.e();
                        break;
                    case 41222:
                        this.pointName = unarchiver.i();
                        break;
                    case 58829:
                        this.categoryName = unarchiver.i();
                        break;
                    case 59224:
                        this.mainRegionName = unarchiver.i();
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

    /**
     * Every string starts as "" and every int as 0, so toDPObject and writeToParcel see non-null
     * strings unless a decoder later assigns null.
     */
    public DupPoiInfo() {
        this.isPresent = true;
        this.latitude = 0;
        this.longitude = 0;
        this.distance = 0;
        this.phone = "";
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
        this.defaultPicUrl = "";
        this.mainRegionName = "";
        this.categoryName = "";
        this.categoryId = 0;
        this.branchName = "";
    }

    /**
     * Same defaults as the no-argument constructor, except that isPresent comes from the caller;
     * DECODER uses this with false.
     */
    public DupPoiInfo(boolean isPresent) {
        this.isPresent = isPresent;
        this.latitude = 0;
        this.longitude = 0;
        this.distance = 0;
        this.phone = "";
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
        this.defaultPicUrl = "";
        this.mainRegionName = "";
        this.categoryName = "";
        this.categoryId = 0;
        this.branchName = "";
    }

    public DupPoiInfo(boolean isPresent, int i) {
        int depth = i + 1;
        this.isPresent = isPresent;
        this.latitude = 0;
        this.longitude = 0;
        this.distance = 0;
        this.phone = "";
        this.address = "";
        this.pointName = "";
        this.poiId = 0;
        this.defaultPicUrl = "";
        this.mainRegionName = "";
        this.categoryName = "";
        this.categoryId = 0;
        this.branchName = "";
    }

    @Override
    public DPObject toDPObject() {
        // Each key repeats the field's name, and isPresent is included, so the resulting object
        // still records whether the entry was present.
        return new DPObject("DupPoiInfo").c().b("isPresent", this.isPresent).b("latitude", this.latitude).b("longitude", this.longitude).b("distance", this.distance).b("phone", this.phone).b("address", this.address).b("pointName", this.pointName).b("poiId", this.poiId).b("defaultPicUrl", this.defaultPicUrl).b("mainRegionName", this.mainRegionName).b("categoryName", this.categoryName).b("categoryId", this.categoryId).b("branchName", this.branchName).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes all thirteen values, each after its tag, and ends with -1 so that
        // createFromParcel's loop stops. A field added to this class needs a tag here, in
        // createFromParcel and in decode.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(1607);
        parcel.writeInt(this.latitude);
        parcel.writeInt(415);
        parcel.writeInt(this.longitude);
        parcel.writeInt(39620);
        parcel.writeInt(this.distance);
        parcel.writeInt(15157);
        parcel.writeString(this.phone);
        parcel.writeInt(8291);
        parcel.writeString(this.address);
        parcel.writeInt(41222);
        parcel.writeString(this.pointName);
        parcel.writeInt(22363);
        parcel.writeInt(this.poiId);
        parcel.writeInt(12652);
        parcel.writeString(this.defaultPicUrl);
        parcel.writeInt(59224);
        parcel.writeString(this.mainRegionName);
        parcel.writeInt(58829);
        parcel.writeString(this.categoryName);
        parcel.writeInt(13310);
        parcel.writeInt(this.categoryId);
        parcel.writeInt(9193);
        parcel.writeString(this.branchName);
        parcel.writeInt(-1);
    }
}
