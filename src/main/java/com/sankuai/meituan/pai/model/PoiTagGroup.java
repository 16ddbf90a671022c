/*
 * Holds one group of POI tag options (its id, display name, whether it is required and whether
 * several options may be picked) and moves it between three forms. DECODER and decode fill an
 * instance from an Unarchiver stream, CREATOR and writeToParcel round-trip it through an Android
 * Parcel, and toDPObject and toDPObjectArray export it as DPObject values. Each field keeps one
 * integer key across decode, createFromParcel and writeToParcel, so a field added in one place
 * must be added in all three. The nested tags array is always delegated to PoiTagOption's matching
 * DECODER, CREATOR and toDPObjectArray.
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

/**
 * POI标注分组
 */
public class PoiTagGroup extends BasicModel {

    public static final DecodingFactory<PoiTagGroup> DECODER = new DecodingFactory<PoiTagGroup>() {
        @Override
        public PoiTagGroup[] createArray(int size) {
            return new PoiTagGroup[size];
        }

        @Override
        public PoiTagGroup createInstance(int type) {
            // Only type 54062 gets a present instance. Any other type yields one built with
            // isPresent false, which decode can still overwrite if the stream carries key 2633.
            return type == 54062 ? new PoiTagGroup() : new PoiTagGroup(false);
        }
    };

    public static final Parcelable.Creator<PoiTagGroup> CREATOR = new Parcelable.Creator<PoiTagGroup>() {
        @Override
        public PoiTagGroup createFromParcel(Parcel parcel) {
            PoiTagGroup obj = new PoiTagGroup();
            // Reads key/value pairs until the -1 terminator written by writeToParcel. Each key
            // picks both the field and the Parcel read that follows, so pair order does not
            // matter. Fields whose key never appears keep the no-arg constructor's defaults, such
            // as an empty tags array.
            while (true) {
                int i;
                i = parcel.readInt();
                if (i == -1) {
                    break;
                } else if (i == 2633) {
                    obj.isPresent = parcel.readInt() == 1;
                } else if (i == 13359) {
                    // createTypedArray with PoiTagOption.CREATOR pairs with writeTypedArray in
                    // writeToParcel, and each element is its own key/value run ending in -1.
                    obj.tags = parcel.createTypedArray(PoiTagOption.CREATOR);
                } else if (i == 19079) {
                    obj.groupId = parcel.readInt();
                } else if (i == 49934) {
                    obj.required = parcel.readInt() == 1;
                } else if (i == 59619) {
                    obj.showName = parcel.readString();
                } else if (i == 63792) {
                    obj.isMulti = parcel.readInt() == 1;
                }
            }
            return obj;
        }

        @Override
        public PoiTagGroup[] newArray(int size) {
            return new PoiTagGroup[size];
        }
    };

    @SerializedName("tags")
    public PoiTagOption[] tags;

    @SerializedName("required")
    public boolean required;

    @SerializedName("groupId")
    public int groupId;

    @SerializedName("showName")
    public String showName;

    @SerializedName("isMulti")
    public boolean isMulti;

    public PoiTagGroup() {
        this.isPresent = true;
        this.tags = new PoiTagOption[0];
        this.required = false;
        this.groupId = 0;
        this.showName = "";
        this.isMulti = false;
    }

    /**
     * Gives the same defaults as the no-arg constructor but takes the caller's presence flag.
     * DECODER uses it with false for unrecognised types.
     */
    public PoiTagGroup(boolean isPresent) {
        this.isPresent = isPresent;
        this.tags = new PoiTagOption[0];
        this.required = false;
        this.groupId = 0;
        this.showName = "";
        this.isMulti = false;
    }

    public PoiTagGroup(boolean isPresent, int seq) {
        int i = seq + 1;
        this.isPresent = isPresent;
        this.tags = new PoiTagOption[0];
        this.required = false;
        this.groupId = 0;
        this.showName = "";
        this.isMulti = false;
    }

    public static DPObject[] toDPObjectArray(PoiTagGroup[] array) {
        // Null or zero-length input gives null rather than an empty array, while null elements
        // keep their slot: [g, null] becomes [g.toDPObject(), null].
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpobjects = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                dpobjects[i] = array[i].toDPObject();
            } else {
                dpobjects[i] = null;
            }
        }
        return dpobjects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Takes keys from decoder.l() until one is zero or negative. A recognised key overwrites
        // its field, so a key seen twice leaves the last value. Any other positive key is handed
        // to decoder.k() instead of being assigned.
        while (true) {
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 13359:
                        this.tags = decoder.c(PoiTagOption.DECODER);
                        break;
                    case 19079:
                        this.groupId = decoder.e();
                        break;
                    case 49934:
                        this.required = decoder.d();
                        break;
                    case 59619:
                        this.showName = decoder.i();
                        break;
                    case 63792:
                        this.isMulti = decoder.d();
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
        // The field names passed here match the @SerializedName keys. A null or empty tags array
        // becomes null through PoiTagOption.toDPObjectArray.
        return new DPObject("PoiTagGroup").c()
                .b("isPresent", isPresent)
                .b("tags", PoiTagOption.toDPObjectArray(tags))
                .b("required", required)
                .b("groupId", groupId)
                .b("showName", showName)
                .b("isMulti", isMulti)
                .a();

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value is preceded by its key so createFromParcel can match it. Writing required
        // before groupId is fine because the reader dispatches by key, but the closing -1 must
        // stay last, since it is what ends the reader's loop.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(13359);
        out.writeTypedArray(this.tags, flags);
        out.writeInt(49934);
        out.writeInt(this.required ? 1 : 0);
        out.writeInt(19079);
        out.writeInt(this.groupId);
        out.writeInt(59619);
        out.writeString(this.showName);
        out.writeInt(63792);
        out.writeInt(this.isMulti ? 1 : 0);
        out.writeInt(-1);
    }
}
