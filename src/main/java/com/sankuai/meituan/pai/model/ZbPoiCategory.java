/*
 * Models a category node that adds an array of child nodes of its own type to fields it inherits
 * from PoiCategoryBase, so instances form a tree. decode, toDPObject, writeToParcel and CREATOR
 * each handle the inherited fields and then recurse into the children, through DECODER,
 * toDPObjectArray, or the Parcel typed-array calls. As in the sibling models, a fixed integer key
 * precedes each value in both the parcel and the archive, and a parcel record ends with -1.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ZbPoiCategory extends PoiCategoryBase {

    /**
     * createInstance returns a present object only for type 16208; every other type gives one with
     * isPresent false.
     */
    public static final DecodingFactory<ZbPoiCategory> DECODER = new DecodingFactory<ZbPoiCategory>() {
        public ZbPoiCategory[] createArray(int size) {
            return new ZbPoiCategory[size];
        }

        public ZbPoiCategory createInstance(int type) {
            if (type == 16208) return new ZbPoiCategory();
            else return new ZbPoiCategory(false);
        }
    };

    public static final Parcelable.Creator<ZbPoiCategory> CREATOR = new Parcelable.Creator<ZbPoiCategory>() {
        public ZbPoiCategory[] newArray(int size) {
            return new ZbPoiCategory[size];
        }

        // Used for the top object and, through createTypedArray, for each child, so a nested
        // parcel is read by this same method recursively, one level per child array.
        public ZbPoiCategory createFromParcel(Parcel source) {
            ZbPoiCategory object = new ZbPoiCategory();
            while (true) {
                int key = source.readInt();
                // The -1 written last by writeToParcel is the only exit; each nested child's
                // record ends with its own -1 before the parent continues.
                if (key == -1) break;
                switch (key) {
                case 2096:
                    object.categoryType = source.readInt();
                    break;
                case 2633:
                    object.isPresent = (source.readInt() == 1);
                    break;
                case 1343:
                    object.status = source.readInt();
                    break;
                case 49677:
                    // isLeaf is carried as an int, where 1 means true and any other value false,
                    // the same as isPresent.
                    object.isLeaf = (source.readInt() == 1);
                    break;
                case 19974:
                    object.categoryLevel = source.readInt();
                    break;
                case 37964:
                    object.hot = source.readInt();
                    break;
                case 59505:
                    object.propValueId = source.readInt();
                    break;
                case 51566:
                    object.parentId = source.readInt();
                    break;
                case 13310:
                    object.categoryId = source.readInt();
                    break;
                case 58829:
                    object.categoryName = source.readString();
                    break;
                case 16149:
                    // Reads the array that writeTypedArray wrote; each non-null element goes back
                    // through this CREATOR.
                    object.children = source.createTypedArray(ZbPoiCategory.CREATOR);
                    break;
                }
            }
            return object;
        }
    };

    /**
     * Child categories. Constructors set this to an empty array, not null, but a parcel or archive
     * entry for key 16149 replaces it with whatever was stored.
     */
    @SerializedName("children")
    public ZbPoiCategory[] children;

    /**
     * Every field gets an explicit zero, false or empty value, so a default instance is a present
     * node with an empty name and no children.
     */
    public ZbPoiCategory() {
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
        this.children = new ZbPoiCategory[0];
    }

    /**
     * Same defaults as the no-argument constructor, with isPresent chosen by the caller; DECODER
     * passes false for types other than 16208.
     */
    public ZbPoiCategory(boolean isPresent) {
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
        this.children = new ZbPoiCategory[0];
    }

    /**
     * Sets the same defaults as the one-argument constructor; the depth argument does not change
     * any field here.
     */
    public ZbPoiCategory(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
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
        this.children = new ZbPoiCategory[0];
    }

    /**
     * Returns null for null or empty input, and toDPObject relies on this: a node with zero
     * children stores null under children rather than an empty array.
     */
    public static DPObject[] toDPObjectArray(ZbPoiCategory[] arr) {
        DPObject[] dpobj = null;
        if (arr != null && arr.length > 0) {
            dpobj = new DPObject[arr.length];
            for (int index = 0, len = arr.length; index < len; ++index) {
                if (arr[index] != null) {
                    dpobj[index] = arr[index].toDPObject();
                } else {
                    dpobj[index] = null;
                }
            }
        }

        return dpobj;
    }

    /**
     * The loop ends at a key of zero or less; any key not listed goes to the default branch, and
     * unseen fields keep their current values.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int key = unarchiver.l();
            if (key <= 0) break;
            switch (key) {
            case 2096:
                this.categoryType = unarchiver.e();
                break;
            case 2633:
                this.isPresent = unarchiver.d();
                break;
            case 1343:
                this.status = unarchiver.e();
                break;
            case 49677:
                this.isLeaf = unarchiver.d();
                break;
            case 19974:
                this.categoryLevel = unarchiver.e();
                break;
            case 37964:
                this.hot = unarchiver.e();
                break;
            case 59505:
                this.propValueId = unarchiver.e();
                break;
            case 51566:
                this.parentId = unarchiver.e();
                break;
            case 13310:
                this.categoryId = unarchiver.e();
                break;
            case 58829:
                this.categoryName = unarchiver.i();
                break;
            case 16149:
                // Children are decoded with this class's own DECODER, so each child runs this
                // decode in turn.
                this.children = unarchiver.c(DECODER);
                break;
            default:
                unarchiver.k();
                break;
            }
        }
    }

    public DPObject toDPObject() {
        // Children go through toDPObjectArray, so a node with two children converts each child,
        // and their children in turn, before this object is finished.
        return new DPObject("ZbPoiCategory").c()
                .b("isPresent", this.isPresent)
                .b("status", this.status)
                .b("isLeaf", this.isLeaf)
                .b("categoryLevel", this.categoryLevel)
                .b("hot", this.hot)
                .b("propValueId", this.propValueId)
                .b("parentId", this.parentId)
                .b("categoryType", this.categoryType)
                .b("categoryName", this.categoryName)
                .b("categoryId", this.categoryId)
                .b("children", toDPObjectArray(this.children))
                .a();
    }

    /**
     * Each value is preceded by its key; the write order differs from the case order in
     * createFromParcel, which is fine because those reads go by key.
     */
    public void writeToParcel(Parcel out , int flags ) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(1343);
        out.writeInt(this.status);
        out.writeInt(49677);
        out.writeInt(this.isLeaf ? 1 : 0);
        out.writeInt(19974);
        out.writeInt(this.categoryLevel);
        out.writeInt(37964);
        out.writeInt(this.hot);
        out.writeInt(59505);
        out.writeInt(this.propValueId);
        out.writeInt(51566);
        out.writeInt(this.parentId);
        out.writeInt(2096);
        out.writeInt(this.categoryType);
        out.writeInt(58829);
        out.writeString(this.categoryName);
        out.writeInt(13310);
        out.writeInt(this.categoryId);
        out.writeInt(16149);
        // Writes the array length and then each element through its own writeToParcel, passing the
        // same flags down the tree.
        out.writeTypedArray(this.children, flags);
        // Closing sentinel that ends this node's record; the reader of a parent depends on it to
        // know where a child ends.
        out.writeInt(-1);
    }
  }
