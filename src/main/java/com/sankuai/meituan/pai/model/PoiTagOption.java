/*
 * Carries one selectable tag within a group (its tag id, display order and name) and converts it
 * between an Unarchiver stream (DECODER, decode), an Android Parcel (CREATOR, writeToParcel) and
 * DPObject form (toDPObject, toDPObjectArray). The three forms share one integer key per field.
 * PoiTagGroup reaches this class through these same members for its tags array.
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
 * POI标注选项
 */
public class PoiTagOption extends BasicModel {

    public static final DecodingFactory<PoiTagOption> DECODER = new DecodingFactory<PoiTagOption>() {
        @Override
        public PoiTagOption[] createArray(int size) {
            return new PoiTagOption[size];
        }

        @Override
        public PoiTagOption createInstance(int type) {
            // Type 19649 yields a present option; every other type yields one whose isPresent is
            // false.
            return type == 19649 ? new PoiTagOption() : new PoiTagOption(false);
        }
    };

    public static final Parcelable.Creator<PoiTagOption> CREATOR = new Parcelable.Creator<PoiTagOption>() {
        @Override
        public PoiTagOption createFromParcel(Parcel parcel) {
            PoiTagOption obj = new PoiTagOption();
            // Loops over key/value pairs until -1. A missing key leaves the constructor default,
            // so order stays 1 and tagId stays 0 unless the parcel carries keys 33055 and 19653.
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = parcel.readInt() == 1;
                } else if (i == 19653) {
                    obj.tagId = parcel.readInt();
                } else if (i == 33055) {
                    obj.order = parcel.readInt();
                } else if (i == 59619) {
                    obj.showName = parcel.readString();
                }
            }
        }

        @Override
        public PoiTagOption[] newArray(int size) {
            return new PoiTagOption[size];
        }
    };

    @SerializedName("order")
    public int order;

    @SerializedName("tagId")
    public int tagId;

    @SerializedName("showName")
    public String showName;

    public PoiTagOption() {
        this.isPresent = true;
        // order defaults to 1, not 0, in all three constructors.
        this.order = 1;
        this.tagId = 0;
        this.showName = "";
    }

    public PoiTagOption(boolean isPresent) {
        this.isPresent = isPresent;
        this.order = 1;
        this.tagId = 0;
        this.showName = "";
    }

    public PoiTagOption(boolean isPresent, int seq) {
        int i = seq + 1;
        this.isPresent = isPresent;
        this.order = 1;
        this.tagId = 0;
        this.showName = "";
    }

    public static DPObject[] toDPObjectArray(PoiTagOption[] array) {
        // Returns null for null or empty input, and that null is what PoiTagGroup.toDPObject
        // stores for a group with no tags. Null entries stay null in their positions.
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
        // Stops at the first key that is not positive. Any unrecognised positive key goes to
        // decoder.k() and the loop carries on, and a repeated key keeps its last value.
        while (true) {
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 19653:
                        this.tagId = decoder.e();
                        break;
                    case 33055:
                        this.order = decoder.e();
                        break;
                    case 59619:
                        this.showName = decoder.i();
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
        // Field names match the @SerializedName keys, with isPresent added first.
        return new DPObject("PoiTagOption").c()
                .b("isPresent", isPresent)
                .b("order", order)
                .b("tagId", tagId)
                .b("showName", showName)
                .a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes order before tagId, the reverse of decode's case order. This works because both
        // readers match by key. The -1 sentinel ends createFromParcel's loop, so it must come
        // last.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(33055);
        out.writeInt(this.order);
        out.writeInt(19653);
        out.writeInt(this.tagId);
        out.writeInt(59619);
        out.writeString(this.showName);
        out.writeInt(-1);
    }
}
