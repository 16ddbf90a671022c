/*
 * Holds one category node: its id, parent id, level, name, item name, shop type name, status and
 * leaf flag. The record converts among an archive stream (decode), a DPObject (toDPObject) and an
 * Android Parcel (writeToParcel paired with CREATOR). Every field is framed as an int tag and a
 * value, and both readers loop on tags until a terminator, so they accept fields in any order.
 * PoiCategoryItem reuses this type's DECODER, CREATOR and toDPObjectArray for its child list, so
 * changing tags or the Parcel layout here also changes how those children are read.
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

public class PoiCategory extends BasicModel {
    /**
     * Archive-side factory: createInstance picks a constructor from the id, and createArray sizes
     * a typed array.
     */
    public static final DecodingFactory<PoiCategory> DECODER = new DecodingFactory<PoiCategory>() {
        private PoiCategory[] buildArray(int i) {
            return new PoiCategory[i];
        }

        // Only id 56182 yields a present instance; any other id yields isPresent false with the
        // same field defaults.
        private PoiCategory buildInstance(int i) {
            if (i == 56182) {
                return new PoiCategory();
            }
            return new PoiCategory(false);
        }

        @Override
        public PoiCategory createInstance(int i) {
            return buildInstance(i);
        }

        @Override
        public PoiCategory[] createArray(int i) {
            return buildArray(i);
        }
    };
    /**
     * Reads back what writeToParcel wrote. Both sides must use the same tag for each field and
     * read the same value type after it, or later tags are taken from the wrong position.
     */
    public static final Parcelable.Creator<PoiCategory> CREATOR = new Parcelable.Creator<PoiCategory>() {
        private PoiCategory readFromParcel(Parcel parcel) {
            // Fields whose tags are absent keep the no-arg defaults, notably isLeaf true and empty
            // strings.
            PoiCategory poiCategory = new PoiCategory();
            // Tagged fields follow until the -1 terminator; unknown tags are skipped
            while (true) {
                int readInt = parcel.readInt();
                switch (readInt) {
                    case -1:
                        return poiCategory;
                    case 1343:
                        poiCategory.status = parcel.readInt();
                        break;
                    case 2633:
                        // Booleans arrive as ints; only 1 is true, any other value is false.
                        poiCategory.isPresent = parcel.readInt() == 1;
                        break;
                    case 13310:
                        poiCategory.categoryId = parcel.readInt();
                        break;
                    case 19974:
                        poiCategory.categoryLevel = parcel.readInt();
                        break;
                    case 44797:
                        poiCategory.shopTypeName = parcel.readString();
                        break;
                    case 49677:
                        // Same 1-means-true rule as isPresent, paired with the 1/0 written for
                        // isLeaf.
                        poiCategory.isLeaf = parcel.readInt() == 1;
                        break;
                    case 51566:
                        poiCategory.parentId = parcel.readInt();
                        break;
                    case 58829:
                        poiCategory.categoryName = parcel.readString();
                        break;
                    case 60946:
                        poiCategory.itemName = parcel.readString();
                        break;
                }
            }
        }

        private PoiCategory[] buildArray(int i) {
            return new PoiCategory[i];
        }

        @Override
        public PoiCategory createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public PoiCategory[] newArray(int i) {
            return buildArray(i);
        }
    };

    @SerializedName("status")
    public int status;

    @SerializedName("shopTypeName")
    public String shopTypeName;

    @SerializedName("categoryLevel")
    public int categoryLevel;

    @SerializedName("itemName")
    public String itemName;

    /**
     * Defaults to true in every constructor here, while PoiCategoryBase defaults its isLeaf to
     * false.
     */
    @SerializedName("isLeaf")
    public boolean isLeaf;

    @SerializedName("categoryName")
    public String categoryName;

    @SerializedName("parentId")
    public int parentId;

    @SerializedName("categoryId")
    public int categoryId;

    /**
     * Present instance; numbers start at 0, strings at empty and isLeaf at true, and
     * readFromParcel builds on this state.
     */
    public PoiCategory() {
        this.isPresent = true;
        this.status = 0;
        this.shopTypeName = "";
        this.categoryLevel = 0;
        this.itemName = "";
        this.isLeaf = true;
        this.categoryName = "";
        this.parentId = 0;
        this.categoryId = 0;
    }

    /**
     * Same defaults with the caller's isPresent; DECODER passes false for ids other than its one
     * match.
     */
    public PoiCategory(boolean isPresent) {
        this.isPresent = isPresent;
        this.status = 0;
        this.shopTypeName = "";
        this.categoryLevel = 0;
        this.itemName = "";
        this.isLeaf = true;
        this.categoryName = "";
        this.parentId = 0;
        this.categoryId = 0;
    }

    public PoiCategory(boolean isPresent, int i) {
        int next = i + 1;
        this.isPresent = isPresent;
        this.status = 0;
        this.shopTypeName = "";
        this.categoryLevel = 0;
        this.itemName = "";
        this.isLeaf = true;
        this.categoryName = "";
        this.parentId = 0;
        this.categoryId = 0;
    }

    /**
     * Null or empty input returns null; otherwise the result has the same length, with null slots
     * kept null. PoiCategoryItem.toDPObject passes its childNodes through here, so an item with no
     * children gets a null childNodes value instead of an empty array.
     */
    public static DPObject[] toDPObjectArray(PoiCategory[] poiCategoryArr) {
        if (poiCategoryArr == null || poiCategoryArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[poiCategoryArr.length];
        int length = poiCategoryArr.length;
        for (int i = 0; i < length; i++) {
            if (poiCategoryArr[i] != null) {
                dPObjectArr[i] = poiCategoryArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    /**
     * Assigns fields as their tags arrive from unarchiver.l(); a tag with no case goes to the
     * default branch and leaves every field unchanged.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tagged fields until a non-positive tag ends the object
        while (true) {
            int memberHash = unarchiver.l();
            // The first non-positive tag ends this object; fields never seen keep the values set
            // before decode ran.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 1343:
                    this.status = unarchiver.e();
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
                case 44797:
                    this.shopTypeName = unarchiver.i();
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
                case 60946:
                    this.itemName = unarchiver.i();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // Keys in the DPObject are the SerializedName names of the fields, preceded by isPresent.
        return new DPObject("PoiCategory").c().b("isPresent", this.isPresent).b("status", this.status).b("shopTypeName", this.shopTypeName).b("categoryLevel", this.categoryLevel).b("itemName", this.itemName).b("isLeaf", this.isLeaf).b("categoryName", this.categoryName).b("parentId", this.parentId).b("categoryId", this.categoryId).a();
    }

    /**
     * Writes isPresent first and the terminator last; the order in between differs from the field
     * declarations, which readFromParcel tolerates because it switches on each tag.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(1343);
        parcel.writeInt(this.status);
        parcel.writeInt(44797);
        parcel.writeString(this.shopTypeName);
        parcel.writeInt(19974);
        parcel.writeInt(this.categoryLevel);
        parcel.writeInt(60946);
        parcel.writeString(this.itemName);
        parcel.writeInt(49677);
        parcel.writeInt(this.isLeaf ? 1 : 0);
        parcel.writeInt(58829);
        parcel.writeString(this.categoryName);
        parcel.writeInt(51566);
        parcel.writeInt(this.parentId);
        parcel.writeInt(13310);
        parcel.writeInt(this.categoryId);
        // Terminator; without it readFromParcel keeps reading past this object.
        parcel.writeInt(-1);
    }
}
