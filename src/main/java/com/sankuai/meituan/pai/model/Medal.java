/*
 * Carries a level string, a text string, a numeric experience value and an array of GradeMedal
 * records, and converts them among an Unarchiver stream, a DPObject and an Android Parcel. decode
 * and CREATOR both fill fields by matching integer keys, so each writer and reader must use the
 * same key and value type for a field. The GradeMedal array is handled by GradeMedal's own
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

public class Medal extends BasicModel {
    /**
     * A double: written with writeDouble, read with readDouble, and taken from decoder.g() in
     * decode.
     */
    @SerializedName("experience")
    public double experience;
    @SerializedName("text")
    public String text;
    @SerializedName("medals")
    public GradeMedal[] medals;
    @SerializedName("level")
    public String level;
    /**
     * Only the matching type code creates a present Medal; other codes give isPresent false with
     * identical defaults.
     */
    public static final DecodingFactory<Medal> DECODER = new DecodingFactory<Medal>() {
        @Override
        public Medal[] createArray(int size) {
            return new Medal[size];
        }

        @Override
        public Medal createInstance(int type) {
            return type == 31419 ? new Medal() : new Medal(false);
        }
    };
    public static final Parcelable.Creator<Medal> CREATOR = new Parcelable.Creator<Medal>() {
        @Override
        public Medal createFromParcel(Parcel source) {
            // Starts from defaults, so if a key is absent the field keeps its default; for
            // example, medals stays a zero-length array.
            Medal obj = new Medal();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                // Every key written by writeToParcel needs a case here, because the default branch
                // reads no value and the next value would be taken as a key.
                switch (i) {
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 17691:
                        obj.text = source.readString();
                        break;
                    case 40357:
                        obj.level = source.readString();
                        break;
                    case 41868:
                        obj.experience = source.readDouble();
                        break;
                    case 53218:
                        obj.medals = source.createTypedArray(GradeMedal.CREATOR);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };

    /**
     * Present instance with zero experience and a zero-length medals array instead of null.
     */
    public Medal() {
        this.isPresent = true;
        this.experience = 0.0d;
        this.text = "";
        this.medals = new GradeMedal[0];
        this.level = "";
    }

    public Medal(boolean isPresent) {
        this.isPresent = isPresent;
        this.experience = 0.0d;
        this.text = "";
        this.medals = new GradeMedal[0];
        this.level = "";
    }

    public Medal(boolean isPresent, int index) {
        int nextIndex = index + 1;
        this.isPresent = isPresent;
        this.experience = 0.0d;
        this.text = "";
        this.medals = new GradeMedal[0];
        this.level = "";
    }

    /**
     * Null or zero-length input returns null, and null slots map to null.
     */
    public static DPObject[] toDPObjectArray(Medal[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dPObjectArr[i] = array[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Stops when decoder.l() gives zero or less. Repeated keys overwrite earlier values, and
        // keys with no case go to decoder.k().
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 17691:
                    this.text = decoder.i();
                    break;
                case 40357:
                    this.level = decoder.i();
                    break;
                case 41868:
                    this.experience = decoder.g();
                    break;
                case 53218:
                    this.medals = decoder.c(GradeMedal.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // medals is converted by GradeMedal.toDPObjectArray; experience, a double, goes through b
        // like the strings.
        return new DPObject("Medal").c().b("isPresent", this.isPresent).b(
                "experience", this.experience).b("text", this.text).b("medals", GradeMedal.toDPObjectArray(this.medals)).b(
                "level", this.level).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes five key-value pairs and then the -1 marker that ends CREATOR's loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(41868);
        parcel.writeDouble(this.experience);
        parcel.writeInt(17691);
        parcel.writeString(this.text);
        parcel.writeInt(53218);
        parcel.writeTypedArray(this.medals, flags);
        parcel.writeInt(40357);
        parcel.writeString(this.level);
        parcel.writeInt(-1);
    }
}
