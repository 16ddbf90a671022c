/*
 * Holds a response carrying a PoiCategory array in data, together with the timestamp, msg, code
 * and isPresent values it fills in, and moves it between Gson, the archive format (DECODER,
 * decode) and Android parcels (writeToParcel, CREATOR). Converting the response also converts each
 * category through PoiCategory's own DECODER, CREATOR and toDPObjectArray, so nested categories
 * follow the same tag-based rules. Here the tag 44483 carries code as an int.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class SearchCategoryRes extends PaipaiRes {
    public static final DecodingFactory<SearchCategoryRes> DECODER = new DecodingFactory<SearchCategoryRes>() {
        public SearchCategoryRes[] createArray(int size) {
            return new SearchCategoryRes[size];
        }

        public SearchCategoryRes createInstance(int type) {
            // A type of 33205 gives a default response with isPresent true; every other type gives
            // one with isPresent false.
            return (type == 33205) ? new SearchCategoryRes() : new SearchCategoryRes(false);
        }
    };
    public static final Parcelable.Creator<SearchCategoryRes> CREATOR = new Parcelable.Creator<SearchCategoryRes>() {
        public SearchCategoryRes createFromParcel(Parcel in) {
            SearchCategoryRes obj = new SearchCategoryRes();
            while (true) {
                int flag = in.readInt();
                if (flag == -1) {
                    return obj;
                }
                switch (flag) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 10847:
                        // Tag 10847 carries a long, so its value takes eight bytes in the parcel
                        // and must be read with readLong.
                        obj.timestamp = in.readLong();
                        break;
                    case 42880:
                        obj.msg = in.readString();
                        break;
                    case 44483:
                        obj.code = in.readInt();
                        break;
                    case 61316:
                        // Builds the category array with PoiCategory.CREATOR; per Android's
                        // typed-array format, a null data written by writeTypedArray comes back as
                        // null here, not as an empty array.
                        obj.data = in.createTypedArray(PoiCategory.CREATOR);
                        break;
                    default:
                        break;
                }
            }
        }

        public SearchCategoryRes[] newArray(int size) {
            return new SearchCategoryRes[size];
        }
    };
    @SerializedName("data")
    public PoiCategory[] data;

    @Override
    public DPObject toDPObject() {
        // data goes through PoiCategory.toDPObjectArray, which gives null for an empty array, so
        // the default empty data is not stored as an empty array here.
        return new DPObject("SearchCategoryRes").c().b("isPresent", this.isPresent).d("timestamp", this.timestamp).b("msg", this.msg).b("code", this.code).b("data", PoiCategory.toDPObjectArray(this.data)).a();
    }

    public SearchCategoryRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data starts as an empty array rather than null, so a fresh response can be iterated
        // without a null check until a decode or parcel read replaces it.
        this.data = new PoiCategory[0];
    }

    public SearchCategoryRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PoiCategory[0];
    }

    public SearchCategoryRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new PoiCategory[0];
    }

    public static DPObject[] toDPObjectArray(SearchCategoryRes[] array) {
        DPObject[] dPObjArr = null;
        if (array != null && array.length > 0) {
            dPObjArr = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dPObjArr[i] = array[i].toDPObject();
                } else {
                    dPObjArr[i] = null;
                }
            }
        }
        return dPObjArr;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 10847:
                    this.timestamp = decoder.f();
                    break;
                case 42880:
                    this.msg = decoder.i();
                    break;
                case 44483:
                    this.code = decoder.e();
                    break;
                case 61316:
                    // Decodes the nested categories with PoiCategory.DECODER, replacing the whole
                    // array; a key of zero or less ends the loop.
                    this.data = decoder.c(PoiCategory.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        // Writes the category array with the same flags passed in, and the trailing -1 after it is
        // what ends CREATOR's read loop.
        out.writeTypedArray(this.data, flags);
        out.writeInt(-1);
    }
}
