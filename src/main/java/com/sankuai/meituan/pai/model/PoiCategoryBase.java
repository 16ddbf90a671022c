/*
 * Holds a category record with id, parent id, level, type, name, status, hot value, property value
 * id and leaf flag, and converts it among the archive format (decode), a DPObject (toDPObject) and
 * an Android Parcel (writeToParcel with CREATOR). Each field is written as an int tag followed by
 * its value, and the two readers loop over tags until a terminator, so they accept fields in any
 * order. DECODER supplies instances whose isPresent depends on the id it is given. Tags for fields
 * it shares with PoiCategory are the same numbers, such as 13310 for categoryId and 51566 for
 * parentId.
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

public class PoiCategoryBase extends BasicModel {
    /**
     * Archive-side factory: createInstance picks a constructor from the id, and createArray sizes
     * a typed array.
     */
    public static final DecodingFactory<PoiCategoryBase> DECODER = new DecodingFactory<PoiCategoryBase>() {
        private PoiCategoryBase[] buildArray(int i) {
            return new PoiCategoryBase[i];
        }

        // The id 53917 alone gives a present instance; every other value gives isPresent false
        // with the usual field defaults.
        private PoiCategoryBase buildInstance(int i) {
            if (i == 53917) {
                return new PoiCategoryBase();
            }
            return new PoiCategoryBase(false);
        }

        @Override
        public PoiCategoryBase createInstance(int i) {
            return buildInstance(i);
        }

        @Override
        public PoiCategoryBase[] createArray(int i) {
            return buildArray(i);
        }
    };
    /**
     * Rebuilds an instance from the tag-and-value stream that writeToParcel produces, stopping at
     * the terminator.
     */
    public static final Parcelable.Creator<PoiCategoryBase> CREATOR = new Parcelable.Creator<PoiCategoryBase>() {
        private PoiCategoryBase readFromParcel(Parcel parcel) {
            // Tags missing from the Parcel leave the no-arg defaults in place, including isLeaf
            // false and an empty categoryName.
            PoiCategoryBase poiCategoryBase = new PoiCategoryBase();
            // Tagged fields follow until the -1 terminator; unknown tags are skipped
            while (true) {
                int readInt = parcel.readInt();
                switch (readInt) {
                    case -1:
                        return poiCategoryBase;
                    case 1343:
                        poiCategoryBase.status = parcel.readInt();
                        break;
                    case 2096:
                        // Each int field is read with readInt to match the writeInt used for it in
                        // writeToParcel; reading a different type here would shift every later
                        // tag.
                        poiCategoryBase.categoryType = parcel.readInt();
                        break;
                    case 2633:
                        // Only the int 1 reads as true; any other value, including 0, reads as
                        // false.
                        poiCategoryBase.isPresent = parcel.readInt() == 1;
                        break;
                    case 13310:
                        poiCategoryBase.categoryId = parcel.readInt();
                        break;
                    case 19974:
                        poiCategoryBase.categoryLevel = parcel.readInt();
                        break;
                    case 37964:
                        poiCategoryBase.hot = parcel.readInt();
                        break;
                    case 49677:
                        poiCategoryBase.isLeaf = parcel.readInt() == 1;
                        break;
                    case 51566:
                        poiCategoryBase.parentId = parcel.readInt();
                        break;
                    case 58829:
                        // readString pairs with writeString; the tag alone does not tell the
                        // reader the value type, so each case must read the type its writer used.
                        poiCategoryBase.categoryName = parcel.readString();
                        break;
                    case 59505:
                        poiCategoryBase.propValueId = parcel.readInt();
                        break;
                }
            }
        }

        private PoiCategoryBase[] buildArray(int i) {
            return new PoiCategoryBase[i];
        }

        @Override
        public PoiCategoryBase createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public PoiCategoryBase[] newArray(int i) {
            return buildArray(i);
        }
    };

    @SerializedName("status")
    public int status;

    /**
     * Defaults to false in every constructor here, while PoiCategory defaults isLeaf to true.
     */
    @SerializedName("isLeaf")
    public boolean isLeaf;

    @SerializedName("categoryLevel")
    public int categoryLevel;

    @SerializedName("hot")
    public int hot;

    @SerializedName("propValueId")
    public int propValueId;

    @SerializedName("parentId")
    public int parentId;

    @SerializedName("categoryType")
    public int categoryType;

    @SerializedName("categoryName")
    public String categoryName;

    @SerializedName("categoryId")
    public int categoryId;

    /**
     * Present instance; all ints start at 0, categoryName at empty and isLeaf at false, and
     * readFromParcel builds on this state.
     */
    public PoiCategoryBase() {
        this.isPresent = true;
        this.status = 0;
        this.isLeaf = false;
        this.categoryLevel = 0;
        this.hot = 0;
        this.propValueId = 0;
        this.parentId = 0;
        this.categoryType = 0;
        this.categoryName = "";
        this.categoryId = 0;
    }

    /**
     * Same defaults as the no-arg constructor with the caller's isPresent; DECODER passes false.
     */
    public PoiCategoryBase(boolean isPresent) {
        this.isPresent = isPresent;
        this.status = 0;
        this.isLeaf = false;
        this.categoryLevel = 0;
        this.hot = 0;
        this.propValueId = 0;
        this.parentId = 0;
        this.categoryType = 0;
        this.categoryName = "";
        this.categoryId = 0;
    }

    public PoiCategoryBase(boolean isPresent, int i) {
        int next = i + 1;
        this.isPresent = isPresent;
        this.status = 0;
        this.isLeaf = false;
        this.categoryLevel = 0;
        this.hot = 0;
        this.propValueId = 0;
        this.parentId = 0;
        this.categoryType = 0;
        this.categoryName = "";
        this.categoryId = 0;
    }

    /**
     * Returns null for a null or zero-length array. Otherwise each slot is converted in place, so
     * an array of three with index 1 null gives three slots with slot 1 null.
     */
    public static DPObject[] toDPObjectArray(PoiCategoryBase[] poiCategoryBaseArr) {
        if (poiCategoryBaseArr == null || poiCategoryBaseArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[poiCategoryBaseArr.length];
        int length = poiCategoryBaseArr.length;
        for (int i = 0; i < length; i++) {
            if (poiCategoryBaseArr[i] != null) {
                dPObjectArr[i] = poiCategoryBaseArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    /**
     * Assigns fields as tags arrive from unarchiver.l(); a tag with no case reaches the default
     * branch and sets nothing.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tagged fields until a non-positive tag ends the object
        while (true) {
            int memberHash = unarchiver.l();
            // A tag of 0 or below ends this object; fields never seen keep their earlier values.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 1343:
                    this.status = unarchiver.e();
                    break;
                case 2096:
                    this.categoryType = unarchiver.e();
                    break;
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 13310:
                    this.categoryId = unarchiver.e();
                    break;
                case 19974:
                    this.categoryLevel = unarchiver.e();
                    break;
                case 37964:
                    this.hot = unarchiver.e();
                    break;
                case 49677:
                    this.isLeaf = unarchiver.d();
                    break;
                case 51566:
                    this.parentId = unarchiver.e();
                    break;
                case 58829:
                    this.categoryName = unarchiver.i();
                    break;
                case 59505:
                    this.propValueId = unarchiver.e();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // DPObject keys match the SerializedName names, with isPresent added first.
        return new DPObject("PoiCategoryBase").c().b("isPresent", this.isPresent).b("status", this.status).b("isLeaf", this.isLeaf).b("categoryLevel", this.categoryLevel).b("hot", this.hot).b("propValueId", this.propValueId).b("parentId", this.parentId).b("categoryType", this.categoryType).b("categoryName", this.categoryName).b("categoryId", this.categoryId).a();
    }

    /**
     * Writes isPresent first, then every field behind its tag, then the terminator; readFromParcel
     * switches on tags, so the middle order is free.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(1343);
        parcel.writeInt(this.status);
        parcel.writeInt(49677);
        parcel.writeInt(this.isLeaf ? 1 : 0);
        parcel.writeInt(19974);
        parcel.writeInt(this.categoryLevel);
        parcel.writeInt(37964);
        parcel.writeInt(this.hot);
        parcel.writeInt(59505);
        parcel.writeInt(this.propValueId);
        parcel.writeInt(51566);
        parcel.writeInt(this.parentId);
        parcel.writeInt(2096);
        parcel.writeInt(this.categoryType);
        parcel.writeInt(58829);
        parcel.writeString(this.categoryName);
        parcel.writeInt(13310);
        parcel.writeInt(this.categoryId);
        // Terminator that ends readFromParcel's loop for this object.
        parcel.writeInt(-1);
    }
}
