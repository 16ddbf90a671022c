/*
 * Holds one option with a label, an integer value, a picture flag and the inherited isPresent
 * flag. It converts that data between three forms. DECODER and decode fill it from an Unarchiver
 * stream. CREATOR and writeToParcel carry it through an Android Parcel as tag/value pairs ended by
 * -1. toDPObject and toDPObjectArray pass the fields, by name, to a DPObject. The parcel reader
 * picks each field only by the tag in front of it, so writer and reader must use the same tags.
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

public class FlagOption extends BasicModel {
    public static final DecodingFactory<FlagOption> DECODER = new DecodingFactory<FlagOption>() {
        @Override
        public FlagOption[] createArray(int i) {
            return new FlagOption[i];
        }

        @Override
        public FlagOption createInstance(int i) {
            // Only the key 33846 yields an instance marked present. Any other key gives one with
            // isPresent false.
            return i == 33846 ? new FlagOption() : new FlagOption(false);
        }
    };
    public static final Parcelable.Creator<FlagOption> CREATOR = new Parcelable.Creator<FlagOption>() {
        @Override
        public FlagOption createFromParcel(Parcel parcel) {
            FlagOption flagOption = new FlagOption();
            while (true) {
                // Each round reads one tag. A tag of -1 returns the object, so writeToParcel must
                // write -1 last or this loop keeps consuming the ints that follow.
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return flagOption;
                }
                switch (readInt) {
                    case 2633:
                        // Booleans travel as ints. writeToParcel writes 1 or 0, and any value
                        // other than 1 reads back as false.
                        flagOption.isPresent = parcel.readInt() == 1;
                        break;
                    case 30955:
                        flagOption.label = parcel.readString();
                        break;
                    case 34794:
                        flagOption.shouldTakePic = parcel.readInt() == 1;
                        break;
                    case 38877:
                        flagOption.value = parcel.readInt();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public FlagOption[] newArray(int i) {
            return new FlagOption[i];
        }
    };
    @SerializedName("shouldTakePic")
    public boolean shouldTakePic;
    @SerializedName("value")
    public int value;
    @SerializedName("label")
    public String label;

    /**
     * A new object counts as present and has non-null defaults: an empty label and a value of 0.
     */
    public FlagOption() {
        this.isPresent = true;
        this.shouldTakePic = false;
        this.value = 0;
        this.label = "";
    }

    /**
     * Uses the same defaults, but the caller chooses isPresent, as DECODER does for keys other
     * than 33846.
     */
    public FlagOption(boolean isPresent) {
        this.isPresent = isPresent;
        this.shouldTakePic = false;
        this.value = 0;
        this.label = "";
    }

    /**
     * This class has no nested model, so the depth argument changes nothing and the result matches
     * FlagOption(isPresent).
     */
    public FlagOption(boolean isPresent, int i) {
        int nextDepth = i + 1;
        this.isPresent = isPresent;
        this.shouldTakePic = false;
        this.value = 0;
        this.label = "";
    }

    /**
     * A null or empty input returns null, not an empty array. Otherwise the length is kept and
     * null slots stay null, so [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(FlagOption[] options) {
        int i = 0;
        DPObject[] objects;
        if (options == null || options.length <= 0) {
            objects = null;
        } else {
            objects = new DPObject[options.length];
            int length = options.length;
            while (i < length) {
                if (options[i] != null) {
                    objects[i] = options[i].toDPObject();
                } else {
                    objects[i] = null;
                }
                i++;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Decoding continues while the unarchiver reports a positive member key and stops on
            // zero or a negative one. Keys not listed here go to k() instead of being assigned.
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 30955:
                        this.label = unarchiver.i();
                        break;
                    case 34794:
                        this.shouldTakePic = unarchiver.d();
                        break;
                    case 38877:
                        this.value = unarchiver.e();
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
        return new DPObject("FlagOption")
                .c()
                .b("isPresent", this.isPresent)
                .b("shouldTakePic", this.shouldTakePic)
                .b("value", this.value)
                .b("label", this.label)
                .a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fields are written in a different order from the reader's switch. That works because
        // each value follows its own tag.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(34794);
        parcel.writeInt(this.shouldTakePic ? 1 : 0);
        parcel.writeInt(38877);
        parcel.writeInt(this.value);
        parcel.writeInt(30955);
        parcel.writeString(this.label);
        parcel.writeInt(-1);
    }
}
