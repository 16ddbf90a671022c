/*
 * Holds a name string and a required flag, plus the isPresent flag inherited from BasicModel, and
 * moves them between three forms: JSON through the Gson SerializedName keys, an Android Parcel,
 * and the archive library's Unarchiver and DPObject types. writeToParcel and CREATOR are a matched
 * pair that must agree on every tag number. decode reads the same tag numbers from an Unarchiver
 * stream. Any field missing from incoming data keeps the constructor defaults: required false and
 * name empty.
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

public class CompBiz extends BasicModel {
    /**
     * Decoding factory. Type 50363 gives an instance with isPresent true from the no-argument
     * constructor, and any other type, say 0, gives one with isPresent false. createArray only
     * allocates an empty array of the requested size.
     */
    public static final DecodingFactory<CompBiz> DECODER = new DecodingFactory<CompBiz>() {
        public CompBiz[] createArray(int size) {
            return new CompBiz[size];
        }

        public CompBiz createInstance(int type) {
            if (type == 50363) {
                return new CompBiz();
            }
            return new CompBiz(false);
        }
    };
    /**
     * Rebuilds an object written by writeToParcel, starting from a default instance and reading a
     * tag, then the value after it, until the tag -1. Because every value is tagged, field order
     * does not matter, and a repeated tag overwrites the earlier value. A tag with no case here
     * leaves its value unread, so that value would be taken as the next tag.
     */
    public static final Parcelable.Creator<CompBiz> CREATOR = new Parcelable.Creator<CompBiz>() {
        @Override
        public CompBiz createFromParcel(Parcel in) {
            CompBiz obj = new CompBiz();
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        // Booleans travel as ints, and only exactly 1 reads as true, so 0 or any
                        // other number gives false.
                        obj.isPresent = in.readInt() == 1 ? true : false;
                        break;
                    case 49934:
                        obj.required = in.readInt() == 1 ? true : false;
                        break;
                    case 31416:
                        obj.name = in.readString();
                        break;
                }
            }
        }

        @Override
        public CompBiz[] newArray(int size) {
            return new CompBiz[size];
        }
    };
    /**
     * 业务名称
     */
    @SerializedName("name")
    public String name;
    /**
     * 是否必须
     */
    @SerializedName("required")
    public boolean required;

    public CompBiz() {
        this.isPresent = true;
        this.required = false;
        this.name = "";
    }

    /**
     * Same defaults as the no-argument constructor, except that isPresent comes from the caller.
     */
    public CompBiz(boolean isPresent, int versionCode) {
        this.isPresent = isPresent;
        this.required = false;
        this.name = "";
    }

    public CompBiz(boolean isPresent) {
        this.isPresent = isPresent;
        this.required = false;
        this.name = "";
    }

    /**
     * Converts each element at the same index and keeps null slots as null. A null or zero-length
     * input returns null, not an empty array. For example, {a, null} gives {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(CompBiz[] array) {
        DPObject[] dpobjarry = null;
        if (array != null && array.length > 0) {
            dpobjarry = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i++) {
                if (array[i] != null) {
                    dpobjarry[i] = array[i].toDPObject();
                } else {
                    dpobjarry[i] = null;
                }
            }
        }
        return dpobjarry;
    }

    /**
     * Loops until decoder.l() returns zero or less, matching each positive result against the tag
     * numbers the Parcel code uses. Unmatched values go to decoder.k() and the loop goes on.
     * Fields whose tag never appears keep their current values.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 49934:
                    this.required = decoder.d();
                    break;
                case 31416:
                    this.name = decoder.i();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Names the DPObject "CompBiz" and passes isPresent, required and name to the chained calls
     * under those literal key strings.
     */
    public DPObject toDPObject() {
        return new DPObject("CompBiz").c().b("isPresent", isPresent).b("required", required).b("name", name).a();
    }

    /**
     * Writes each field as its tag followed by its value, then -1 as the end marker CREATOR stops
     * on. Parcel writes a null name so that readString gives null back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(49934);
        out.writeInt(this.required ? 1 : 0);
        out.writeInt(31416);
        out.writeString(this.name);
        out.writeInt(-1);
    }
}
