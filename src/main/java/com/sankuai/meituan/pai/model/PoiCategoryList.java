/*
 * Carries two category arrays: a tree of ZbPoiCategory entries and a flat list of PoiCategory
 * entries. It converts them between three forms: an archive stream read by decode, a DPObject
 * built by toDPObject, and an Android Parcel written by writeToParcel and read back by CREATOR.
 * The archive and parcel forms tag each field with the same integer key: 2633 for isPresent, 60635
 * for categoryTree and 10826 for recommend. Each element type's own DECODER, CREATOR or
 * toDPObjectArray handles its elements, so changes to those types flow through here.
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

public class PoiCategoryList extends BasicModel {

    /**
     * Factory used when decoding nested values or arrays. Only type code 10414 yields a present
     * instance; any other code gives one with isPresent false and empty arrays.
     */
    public static final DecodingFactory<PoiCategoryList> DECODER = new DecodingFactory<PoiCategoryList>() {
        @Override
        public PoiCategoryList[] createArray(int size) {
            return new PoiCategoryList[size];
        }

        @Override
        public PoiCategoryList createInstance(int type) {
            return type == 10414 ? new PoiCategoryList() : new PoiCategoryList(false);
        }
    };

    public static final Parcelable.Creator<PoiCategoryList> CREATOR = new Parcelable.Creator<PoiCategoryList>() {
        @Override
        public PoiCategoryList createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, so isPresent is true and both arrays are empty
            // until their keys appear. A key missing from the parcel leaves that default in place.
            PoiCategoryList object = new PoiCategoryList();
            while (true) {
                int i = source.readInt();
                // -1 is the terminator that writeToParcel appends last, and it is the only exit
                // from this loop.
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 10826:
                        object.recommend = source.createTypedArray(PoiCategory.CREATOR);
                        break;
                    case 60635:
                        object.categoryTree = source.createTypedArray(ZbPoiCategory.CREATOR);
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                }
            }
        }

        @Override
        public PoiCategoryList[] newArray(int size) {
            return new PoiCategoryList[size];
        }
    };

    /**
     * 商家分类树
     */
    @SerializedName("categoryTree")
    public ZbPoiCategory[] categoryTree;

    /**
     * 推荐分类
     */
    @SerializedName("recommend")
    public PoiCategory[] recommend;

    /**
     * Fields start as empty arrays rather than null, and a freshly built instance counts as
     * present.
     */
    public PoiCategoryList() {
        this.isPresent = true;
        this.categoryTree = new ZbPoiCategory[0];
        this.recommend = new PoiCategory[0];
    }

    /**
     * DECODER uses this for unmatched type codes, giving an absent placeholder with the same empty
     * arrays.
     */
    public PoiCategoryList(boolean isPresent) {
        this.isPresent = isPresent;
        this.categoryTree = new ZbPoiCategory[0];
        this.recommend = new PoiCategory[0];
    }

    public PoiCategoryList(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.categoryTree = new ZbPoiCategory[0];
        this.recommend = new PoiCategory[0];
    }

    /**
     * Returns null, not an empty array, when the input is null or has no elements. Otherwise it
     * maps element by element and keeps null slots null, so [a, null] becomes [a.toDPObject(),
     * null].
     */
    public static DPObject[] toDPObjectArray(PoiCategoryList[] array) {
        DPObject[] dpObjectArr;
        if (array == null || array.length <= 0) {
            dpObjectArr = null;
        } else {
            dpObjectArr = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dpObjectArr[i] = array[i].toDPObject();
                } else {
                    dpObjectArr[i] = null;
                }
            }
        }
        return dpObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.l();
            // Reading stops at the first key that is zero or negative; positive keys not listed
            // fall to the default branch.
            if (memberHash <= 0) {
                return;
            }
            switch (memberHash) {
                case 10826:
                    recommend = unarchiver.c(PoiCategory.DECODER);
                    break;
                case 60635:
                    categoryTree = unarchiver.c(ZbPoiCategory.DECODER);
                    break;
                case 2633:
                    isPresent = unarchiver.d();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("PoiCategoryList").c().b("isPresent", isPresent).b("categoryTree",
                ZbPoiCategory.toDPObjectArray(categoryTree)).b("recommend", PoiCategory
                .toDPObjectArray(recommend)).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is preceded by its key, matching a case in CREATOR, and the sequence must end
        // with -1 so the reader knows where to stop.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(60635);
        dest.writeTypedArray(categoryTree, flags);
        dest.writeInt(10826);
        dest.writeTypedArray(recommend, flags);
        dest.writeInt(-1);
    }
}
