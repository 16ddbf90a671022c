/*
 * Holds a label and a string code with the same tags, defaults and conversions as Option, but as a
 * separate type with its own DECODER type check and the DPObject name "Options". Data comes in
 * through decode from an Unarchiver or through CREATOR from a Parcel, and goes out through
 * writeToParcel or toDPObject. The Parcel form is tag/value pairs ended by -1, read back by tag,
 * so their order does not matter.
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

public class Options extends BasicModel {
    public static final DecodingFactory<Options> DECODER = new DecodingFactory<Options>() {
        @Override
        public Options[] createArray(int size) {
            return new Options[size];
        }

        @Override
        public Options createInstance(int type) {
            // Only type 1729 yields isPresent true; any other type builds an instance with
            // isPresent false.
            return type == 1729 ? new Options() : new Options(false);
        }
    };

    public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }

        @Override
        public Options createFromParcel(Parcel source) {
            // Reading starts from the defaults, so a parcel holding only the -1 marker returns
            // empty strings with isPresent true.
            Options options = new Options();
            while (true) {
                int readInt = source.readInt();
                if (readInt == -1) {
                    return options;
                }
                switch (readInt) {
                    case 2633:
                        // Only an int of 1 maps to true; 0 and every other value give false.
                        options.isPresent = source.readInt() == 1;
                        break;
                    case 30955:
                        options.label = source.readString();
                        break;
                    case 44483:
                        options.code = source.readString();
                        break;
                }
            }
        }
    };

    @SerializedName("label")
    public String label;
    @SerializedName("code")
    public String code;

    public Options() {
        this.isPresent = true;
        this.label = "";
        this.code = "";
    }

    public Options(boolean isPresent) {
        this.isPresent = isPresent;
        this.label = "";
        this.code = "";
    }

    public Options(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.label = "";
        this.code = "";
    }

    public static DPObject[] toDPObjectArray(Options[] optionss) {
        // Null or empty input returns null; null elements are copied as null at the same index.
        if (optionss == null || optionss.length <= 0) {
            return null;
        }
        int length = optionss.length;
        DPObject[] objects = new DPObject[optionss.length];
        for (int i = 0; i < length; i++) {
            if (optionss[i] != null) {
                objects[i] = optionss[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A tag of zero or below ends the loop, and fields not yet reached keep their current
            // values.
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
                        // Tags with no case here go to unarchiver.k() before the next tag is read.
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // Uses "Options" as the DPObject name, which is the only difference from
        // Option.toDPObject.
        return new DPObject("Options").c().b("isPresent", this.isPresent).b("label", this.label).b("code", this.code).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(30955);
        dest.writeString(this.label);
        dest.writeInt(44483);
        dest.writeString(this.code);
        // The terminator that ends the loop in createFromParcel.
        dest.writeInt(-1);
    }
}
