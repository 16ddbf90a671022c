/*
 * A model with a duplicate level, an array of DupPoiInfo entries, a raw id and the inherited
 * isPresent flag, which it moves through three encodings. Android Parcels go through writeToParcel
 * and CREATOR, archive data is read by decode with instances made by DECODER, and toDPObject
 * builds a DPObject. The Parcel writer and reader share integer tags and a -1 terminator, so a
 * field added on one side must be added on the other with the same tag and value type.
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

public class CreatePoiResult extends BasicModel {
    public static final Parcelable.Creator<CreatePoiResult> CREATOR = new Parcelable.Creator<CreatePoiResult>() {
        public CreatePoiResult[] newArray(int n) {
            return new CreatePoiResult[n];
        }

        public CreatePoiResult createFromParcel(Parcel parcel) {
            CreatePoiResult obj = new CreatePoiResult();
            // Reads tag/value pairs until the -1 terminator, so tag order does not matter. Tags
            // absent from the parcel leave the defaults set by the no-argument constructor: a
            // parcel holding only tag 2633 keeps similars as a zero-length array.
            for (;;) {
                int i = parcel.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 64359:
                        obj.similars = parcel.createTypedArray(DupPoiInfo.CREATOR);
                        break;
                    case 40083:
                        obj.rawPoiId = parcel.readInt();
                        break;
                    case 34921:
                        obj.dupLevel = parcel.readInt();
                        break;
                    case 2633:
                        // writeToParcel stores the flag as 1 or 0, and only 1 reads back as true.
                        obj.isPresent = (parcel.readInt() == 1);
                        break;
                }
            }
            return obj;
        }
    };

    public static final DecodingFactory<CreatePoiResult> DECODER = new DecodingFactory<CreatePoiResult>() {
        @Override
        public CreatePoiResult[] createArray(int size) {
            return new CreatePoiResult[size];
        }

        @Override
        public CreatePoiResult createInstance(int type) {
            // Type 185 gives an instance with isPresent true. Every other type gives one with
            // isPresent false and the same field defaults.
            if (type == 185) {
                return new CreatePoiResult();
            } else {
                return new CreatePoiResult(false);
            }
        }
    };

    @SerializedName("dupLevel")
    public int dupLevel;

    @SerializedName("similars")
    public DupPoiInfo[] similars;

    @SerializedName("rawPoiId")
    public int rawPoiId;

    /**
     * similars starts as a zero-length array, not null, so readers get an empty array until parcel
     * or archive data replaces it.
     */
    public CreatePoiResult() {
        this.isPresent = true;
        this.dupLevel = 0;
        this.similars = new DupPoiInfo[0];
        this.rawPoiId = 0;
    }

    public CreatePoiResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.dupLevel = 0;
        this.similars = new DupPoiInfo[0];
        this.rawPoiId = 0;
    }

    /**
     * Null or empty input returns null rather than an empty array. A null element stays null at
     * its index, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(CreatePoiResult[] array) {
        DPObject[] dpList = null;
        if (array != null && array.length > 0) {
            dpList = new DPObject[array.length];
            int length = array.length;
            for (int u = 0; u < length; u++) {
                if (array[u] != null) {
                    dpList[u] = array[u].toDPObject();
                } else {
                    dpList[u] = null;
                }
            }
        }
        return dpList;
    }

    /**
     * Sets the same field defaults as the one-argument constructor.
     */
    public CreatePoiResult(boolean isPresent, int unused) {
        ++unused;
        this.isPresent = isPresent;
        this.dupLevel = 0;
        this.similars = new DupPoiInfo[0];
        this.rawPoiId = 0;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key;
            key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 64359:
                    this.similars = decoder.c(DupPoiInfo.DECODER);
                    break;
                case 40083:
                    this.rawPoiId = decoder.e();
                    break;
                case 34921:
                    this.dupLevel = decoder.e();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Each field is stored under its own name, with similars converted element by element through
     * DupPoiInfo.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("CreatePoiResult")
                .c()
                .b("isPresent", this.isPresent)
                .b("dupLevel", this.dupLevel)
                .b("similars", DupPoiInfo.toDPObjectArray(this.similars))
                .b("rawPoiId", this.rawPoiId)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every value is preceded by its tag and the -1 terminator comes last. Each write type
        // must match the read in createFromParcel, as with tag 40083, where writeInt pairs with
        // readInt.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(34921);
        out.writeInt(this.dupLevel);
        out.writeInt(64359);
        out.writeTypedArray(this.similars, flags);
        out.writeInt(40083);
        out.writeInt(this.rawPoiId);
        out.writeInt(-1);
    }
}
