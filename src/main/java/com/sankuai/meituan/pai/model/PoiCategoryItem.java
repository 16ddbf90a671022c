/*
 * Groups a category's id and name with an array of PoiCategory child nodes, and converts the group
 * among the archive format (decode), a DPObject (toDPObject) and an Android Parcel (writeToParcel
 * with CREATOR). Each field is an int tag then its value, ended by a terminator. The children are
 * carried by PoiCategory's own DECODER, CREATOR and toDPObjectArray, so the nested records follow
 * that class's tags and layout. childNodes starts as an empty array rather than null in every
 * constructor.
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

public class PoiCategoryItem extends BasicModel {
    /**
     * Archive-side factory: createInstance picks a constructor from the id, and createArray sizes
     * a typed array.
     */
    public static final DecodingFactory<PoiCategoryItem> DECODER = new DecodingFactory<PoiCategoryItem>() {
        private PoiCategoryItem[] buildArray(int i) {
            return new PoiCategoryItem[i];
        }

        // Only id 26332 gives a present instance; any other id gives isPresent false with an empty
        // childNodes array.
        private PoiCategoryItem buildInstance(int i) {
            if (i == 26332) {
                return new PoiCategoryItem();
            }
            return new PoiCategoryItem(false);
        }

        @Override
        public PoiCategoryItem createInstance(int i) {
            return buildInstance(i);
        }

        @Override
        public PoiCategoryItem[] createArray(int i) {
            return buildArray(i);
        }
    };
    public static final Parcelable.Creator<PoiCategoryItem> CREATOR = new Parcelable.Creator<PoiCategoryItem>() {
        private PoiCategoryItem readFromParcel(Parcel parcel) {
            // Starts from the no-arg constructor, so a Parcel without the childNodes tag leaves an
            // empty array, not null.
            PoiCategoryItem poiCategoryItem = new PoiCategoryItem();
            // Tagged fields follow until the -1 terminator; unknown tags are skipped
            while (true) {
                int readInt = parcel.readInt();
                switch (readInt) {
                    case -1:
                        return poiCategoryItem;
                    case 2633:
                        poiCategoryItem.isPresent = parcel.readInt() == 1;
                        break;
                    case 13310:
                        poiCategoryItem.categoryId = parcel.readInt();
                        break;
                    case 45350:
                        // Reads the nested list with PoiCategory.CREATOR, pairing with
                        // writeTypedArray in writeToParcel; each child goes through PoiCategory's
                        // own tag loop up to its own terminator.
                        poiCategoryItem.childNodes = parcel.createTypedArray(PoiCategory.CREATOR);
                        break;
                    case 58829:
                        poiCategoryItem.categoryName = parcel.readString();
                        break;
                }
            }
        }

        private PoiCategoryItem[] buildArray(int i) {
            return new PoiCategoryItem[i];
        }

        @Override
        public PoiCategoryItem createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public PoiCategoryItem[] newArray(int i) {
            return buildArray(i);
        }
    };

    /**
     * Starts as an empty array; decode and readFromParcel replace it with the array read from
     * their source.
     */
    @SerializedName("childNodes")
    public PoiCategory[] childNodes;

    @SerializedName("categoryName")
    public String categoryName;

    @SerializedName("categoryId")
    public int categoryId;

    /**
     * Present instance with no children, empty name and id 0.
     */
    public PoiCategoryItem() {
        this.isPresent = true;
        this.childNodes = new PoiCategory[0];
        this.categoryName = "";
        this.categoryId = 0;
    }

    public PoiCategoryItem(boolean isPresent) {
        this.isPresent = isPresent;
        this.childNodes = new PoiCategory[0];
        this.categoryName = "";
        this.categoryId = 0;
    }

    public PoiCategoryItem(boolean isPresent, int i) {
        int next = i + 1;
        this.isPresent = isPresent;
        this.childNodes = new PoiCategory[0];
        this.categoryName = "";
        this.categoryId = 0;
    }

    /**
     * Null or empty input returns null; otherwise each non-null item becomes its DPObject at the
     * same index and null items stay null.
     */
    public static DPObject[] toDPObjectArray(PoiCategoryItem[] poiCategoryItemArr) {
        if (poiCategoryItemArr == null || poiCategoryItemArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[poiCategoryItemArr.length];
        int length = poiCategoryItemArr.length;
        for (int i = 0; i < length; i++) {
            if (poiCategoryItemArr[i] != null) {
                dPObjectArr[i] = poiCategoryItemArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    /**
     * Assigns fields as tags arrive from unarchiver.l(); unlisted tags reach the default branch
     * and set nothing.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads tagged fields until a non-positive tag ends the object
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 13310:
                    this.categoryId = unarchiver.e();
                    break;
                case 45350:
                    // Children are built through PoiCategory.DECODER, so each starts from
                    // PoiCategory's defaults and its id-based isPresent choice.
                    this.childNodes = unarchiver.c(PoiCategory.DECODER);
                    break;
                case 58829:
                    this.categoryName = unarchiver.i();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // childNodes goes through PoiCategory.toDPObjectArray, so an empty child array is stored
        // as null, and null children stay null at their index.
        return new DPObject("PoiCategoryItem").c().b("isPresent", this.isPresent).b("childNodes", PoiCategory.toDPObjectArray(this.childNodes)).b("categoryName", this.categoryName).b("categoryId", this.categoryId).a();
    }

    /**
     * Writes isPresent, the children, the name and the id behind their tags, then the terminator
     * the reader stops on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(45350);
        // The same flags passed in are handed on to each child's writeToParcel.
        parcel.writeTypedArray(this.childNodes, i);
        parcel.writeInt(58829);
        parcel.writeString(this.categoryName);
        parcel.writeInt(13310);
        parcel.writeInt(this.categoryId);
        parcel.writeInt(-1);
    }
}
