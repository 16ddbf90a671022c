/*
 * Holds a label and a string code and converts them between the Unarchiver, Parcel and DPObject
 * forms, using the same tag-based scheme as the other models in this package. writeToParcel emits
 * tag/value pairs ended by -1, CREATOR reads them back by tag, and decode fills a blank instance
 * that DECODER creates. OptionRender keeps an array of these and relies on DECODER, CREATOR and
 * toDPObjectArray from this class.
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

public class Option extends BasicModel {
    public static final DecodingFactory<Option> DECODER = new DecodingFactory<Option>() {
        @Override
        public Option[] createArray(int size) {
            return new Option[size];
        }

        @Override
        public Option createInstance(int type) {
            // Type 63930 gives an instance with isPresent true; any other type gives isPresent
            // false with the same empty label and code.
            return type == 63930 ? new Option() : new Option(false);
        }
    };

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }

        @Override
        public Option createFromParcel(Parcel source) {
            Option option = new Option();
            while (true) {
                int readInt = source.readInt();
                if (readInt == -1) {
                    return option;
                }
                switch (readInt) {
                    case 2633:
                        option.isPresent = source.readInt() == 1;
                        break;
                    case 30955:
                        option.label = source.readString();
                        break;
                    case 44483:
                        // code is a String in this class, so this tag is read with readString,
                        // although the same tag carries an int in NoticeNavigationRes; each
                        // class's reader and writer must match that class's own types.
                        option.code = source.readString();
                        break;
                }
            }
        }
    };
    @SerializedName("label")
    public String label;
    @SerializedName("code")
    public String code;

    public Option() {
        this.isPresent = true;
        this.label = "";
        this.code = "";
    }

    public Option(boolean isPresent) {
        this.isPresent = isPresent;
        this.label = "";
        this.code = "";
    }

    public Option(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.label = "";
        this.code = "";
    }

    public static DPObject[] toDPObjectArray(Option[] options) {
        // Null or empty input gives null; for OptionRender, this means an empty options array
        // appears as null in its DPObject.
        if (options == null || options.length <= 0) {
            return null;
        }
        int length = options.length;
        DPObject[] objects = new DPObject[options.length];
        for (int i = 0; i < length; i++) {
            if (options[i] != null) {
                objects[i] = options[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Reading stops at the first tag of zero or less, and fields not yet reached keep
            // their defaults.
            int tag = unarchiver.l();
            if (tag > 0) {
                switch (tag) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 30955:
                        this.label = unarchiver.i();
                        break;
                    case 44483:
                        this.code = unarchiver.i();
                        break;
                    default:
                        // Tags with no case here go to unarchiver.k(), and then the loop reads the
                        // next tag.
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("Option").c().b("isPresent", this.isPresent).b("label", this.label).b("code", this.code).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(30955);
        dest.writeString(this.label);
        dest.writeInt(44483);
        dest.writeString(this.code);
        // End marker; the createTypedArray call nested in OptionRender depends on it to finish
        // each Option before reading the next one.
        dest.writeInt(-1);
    }
}
