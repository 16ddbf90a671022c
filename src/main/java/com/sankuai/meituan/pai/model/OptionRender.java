/*
 * Holds a label, a default value and an array of Option, carried through Unarchiver decoding,
 * Parcel round trips and DPObject conversion. Each path hands the options array to the matching
 * Option member (DECODER, CREATOR or toDPObjectArray), so the nested elements use the same tags
 * and -1 terminators as a standalone Option. New instances start with empty strings and an empty
 * options array.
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

public class OptionRender extends BasicModel {
    public static final DecodingFactory<OptionRender> DECODER = new DecodingFactory<OptionRender>() {
        @Override
        public OptionRender[] createArray(int size) {
            return new OptionRender[size];
        }

        @Override
        public OptionRender createInstance(int type) {
            // Type 17138 gives an instance with isPresent true; any other type gets isPresent
            // false.
            return type == 17138 ? new OptionRender() : new OptionRender(false);
        }
    };

    public static final Parcelable.Creator<OptionRender> CREATOR = new Parcelable.Creator<OptionRender>() {
        @Override
        public OptionRender[] newArray(int size) {
            return new OptionRender[size];
        }

        @Override
        public OptionRender createFromParcel(Parcel source) {
            OptionRender optionRender = new OptionRender();
            while (true) {
                int readInt = source.readInt();
                if (readInt == -1) {
                    return optionRender;
                }
                switch (readInt) {
                    case 2633:
                        optionRender.isPresent = source.readInt() == 1;
                        break;
                    case 7018:
                        optionRender.default_value = source.readString();
                        break;
                    case 13080:
                        // Option.CREATOR rebuilds the elements; each one reads its own tags up to
                        // its -1 before the next element starts.
                        optionRender.options = source.createTypedArray(Option.CREATOR);
                        break;
                    case 30955:
                        optionRender.label = source.readString();
                        break;
                }
            }
        }
    };

    @SerializedName("default_value")
    public String default_value;
    @SerializedName("options")
    public Option[] options;
    @SerializedName("label")
    public String label;

    public OptionRender() {
        this.isPresent = true;
        this.default_value = "";
        // options starts as a zero-length array, so iterating over a fresh instance needs no null
        // check.
        this.options = new Option[0];
        this.label = "";
    }

    public OptionRender(boolean isPresent) {
        this.isPresent = isPresent;
        this.default_value = "";
        this.options = new Option[0];
        this.label = "";
    }

    public OptionRender(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.default_value = "";
        this.options = new Option[0];
        this.label = "";
    }

    public static DPObject[] toDPObjectArray(OptionRender[] renders) {
        // Returns null for null or empty input and keeps null elements in place at their index.
        if (renders == null || renders.length <= 0) {
            return null;
        }
        int length = renders.length;
        DPObject[] objects = new DPObject[renders.length];
        for (int i = 0; i < length; i++) {
            if (renders[i] != null) {
                objects[i] = renders[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int tag = unarchiver.l();
            if (tag > 0) {
                switch (tag) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 7018:
                        this.default_value = unarchiver.i();
                        break;
                    case 13080:
                        // Each time this tag appears, options is replaced by the array from
                        // unarchiver.c(Option.DECODER), so a repeated tag overwrites the earlier
                        // array.
                        this.options = unarchiver.c(Option.DECODER);
                        break;
                    case 30955:
                        this.label = unarchiver.i();
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // options becomes null in the DPObject when the array is empty, because
        // Option.toDPObjectArray returns null when the length is zero.
        return new DPObject("OptionRender").c().b("isPresent", this.isPresent).b("default_value", this.default_value).b("options", Option.toDPObjectArray(this.options)).b("label", this.label).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(7018);
        dest.writeString(this.default_value);
        dest.writeInt(13080);
        // The flags passed in go on to the writeToParcel of every Option in the array.
        dest.writeTypedArray(this.options, flags);
        dest.writeInt(30955);
        dest.writeString(this.label);
        dest.writeInt(-1);
    }
}
