/*
 * Holds a verification hint: the hint text and whether the hint should be shown. It converts to
 * and from an Unarchiver stream (decode), a DPObject (toDPObject) and an Android Parcel
 * (writeToParcel and CREATOR). Stream and parcel mark fields with the same integer tags.
 * Construction starts with an empty hint text, needHint false, and isPresent true or false
 * depending on the constructor or DECODER type. IdentificationHintRes carries one of these as its
 * data.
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

public class IdentificationHint extends BasicModel {
    public static final DecodingFactory<IdentificationHint> DECODER = new DecodingFactory<IdentificationHint>() {
        @Override
        public IdentificationHint[] createArray(int size) {
            return new IdentificationHint[size];
        }

        @Override
        public IdentificationHint createInstance(int type) {
            // Type 49717 is the only value that yields isPresent true. Others yield a not-present
            // instance.
            return type == 49717 ? new IdentificationHint() : new IdentificationHint(false);
        }
    };
    public static final Parcelable.Creator<IdentificationHint> CREATOR = new Parcelable.Creator<IdentificationHint>() {
        @Override
        public IdentificationHint[] newArray(int size) {
            return new IdentificationHint[size];
        }

        @Override
        public IdentificationHint createFromParcel(Parcel source) {
            IdentificationHint obj = new IdentificationHint();
            // Reads tag/value pairs until -1, dispatching by tag so the pair order does not
            // matter.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        boolean present;
                        if (source.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 37806:
                        // Same encoding as isPresent: 1 reads as true, any other int as false.
                        obj.needHint = source.readInt() == 1;
                        break;
                    case 50581:
                        obj.hintContent = source.readString();
                        break;
                }
            }
        }
    };
    @SerializedName("hintContent")
    public String hintContent;
    @SerializedName("needHint")
    public boolean needHint;

    /**
     * Starts present with an empty hint text and needHint false.
     */
    public IdentificationHint() {
        this.hintContent = "";
        this.needHint = false;
        this.isPresent = true;
    }

    public IdentificationHint(boolean isPresent) {
        this.hintContent = "";
        this.needHint = false;
        this.isPresent = isPresent;
    }

    /**
     * IdentificationHintRes passes its depth here. With no nested field, the value has no effect
     * and the defaults match the one-argument form.
     */
    public IdentificationHint(boolean isPresent, int i) {
        int depth = i + 1;
        this.hintContent = "";
        this.needHint = false;
        this.isPresent = isPresent;
    }

    /**
     * Null or empty input yields null. Otherwise each index maps to its element's DPObject, or to
     * null for a null element.
     */
    public static DPObject[] toDPObjectArray(IdentificationHint[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keys come from l() until one is zero or less. isPresent and needHint are both filled
        // from d(), hintContent from i(), and other positive keys go to k().
        while (true) {
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 37806:
                        this.needHint = decoder.d();
                        break;
                    case 50581:
                        this.hintContent = decoder.i();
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
        // Both fields are passed directly; with no nested model, nothing is replaced by null.
        return new DPObject("IdentificationHint").c().b("isPresent", this.isPresent).b("hintContent", this.hintContent).b("needHint", this.needHint).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes tag then value for each field and ends with -1. Booleans become 1 or 0 to match
        // the reader's 1-means-true check.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(50581);
        dest.writeString(this.hintContent);
        dest.writeInt(37806);
        dest.writeInt(this.needHint ? 1 : 0);
        dest.writeInt(-1);
    }
}
