/*
 * Holds one task error record: a task id, text content, a reason and an array of ISCPhotoModel
 * photos. The record moves through three encodings: an Unarchiver stream read by decode, a
 * DPObject built by toDPObject, and an Android Parcel written by writeToParcel and read back by
 * CREATOR. The Unarchiver and Parcel encodings mark each field with the same integer tag, so both
 * readers pick fields by tag rather than by position. DECODER and the constructors decide whether
 * a new instance starts with isPresent true or false. At construction every other field is an
 * empty string, zero or an empty photo array, not null.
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

public class ISCTaskErrorModel extends BasicModel {
    public static final DecodingFactory<ISCTaskErrorModel> DECODER = new DecodingFactory<ISCTaskErrorModel>() {
        @Override
        public ISCTaskErrorModel[] createArray(int size) {
            return new ISCTaskErrorModel[size];
        }

        @Override
        public ISCTaskErrorModel createInstance(int type) {
            // Only the type value 27984 yields an instance marked present. Any other type, for
            // example 0, yields one built with isPresent false and the same empty defaults.
            return type == 27984 ? new ISCTaskErrorModel() : new ISCTaskErrorModel(false);
        }
    };
    public static final Parcelable.Creator<ISCTaskErrorModel> CREATOR = new Parcelable.Creator<ISCTaskErrorModel>() {
        @Override
        public ISCTaskErrorModel[] newArray(int size) {
            return new ISCTaskErrorModel[size];
        }

        @Override
        public ISCTaskErrorModel createFromParcel(Parcel source) {
            ISCTaskErrorModel obj = new ISCTaskErrorModel();
            // Reads tag/value pairs until the -1 that writeToParcel appends. Each value is chosen
            // by its tag, so the pairs need not arrive in any fixed order.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        boolean present;
                        // Booleans travel as an int. Only 1 reads as true, so 0 or any other value
                        // reads as false.
                        if (source.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 3278:
                        obj.content = source.readString();
                        break;
                    case 14441:
                        // Pairs with writeTypedArray, which writes the length and then each
                        // element. A null array written there comes back as null here.
                        obj.photo = source.createTypedArray(ISCPhotoModel.CREATOR);
                        break;
                    case 15102:
                        obj.taskId = source.readInt();
                        break;
                    case 23041:
                        obj.reason = source.readString();
                        break;
                }
            }
        }
    };
    @SerializedName("taskId")
    public int taskId;
    @SerializedName("content")
    public String content;
    @SerializedName("photo")
    public ISCPhotoModel[] photo;
    @SerializedName("reason")
    public String reason;

    /**
     * Present by default, with empty strings and a zero-length photo array instead of null.
     */
    public ISCTaskErrorModel() {
        this.taskId = 0;
        this.content = "";
        this.photo = new ISCPhotoModel[0];
        this.reason = "";
        this.isPresent = true;
    }

    public ISCTaskErrorModel(boolean isPresent) {
        this.taskId = 0;
        this.content = "";
        this.photo = new ISCPhotoModel[0];
        this.reason = "";
        this.isPresent = isPresent;
    }

    /**
     * Sets the same defaults as the one-argument form; the int argument changes no field.
     */
    public ISCTaskErrorModel(boolean isPresent, int i) {
        int depth = i + 1;
        this.taskId = 0;
        this.content = "";
        this.photo = new ISCPhotoModel[0];
        this.reason = "";
        this.isPresent = isPresent;
    }

    /**
     * Returns null, not an empty array, for a null or zero-length input. Otherwise the result
     * keeps the input length, and a null element stays null at its index, so {a, null} becomes
     * {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(ISCTaskErrorModel[] array) {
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
        // Loops over keys from l() until one is zero or less. A listed key fills its field, and
        // any other positive key goes to k() before the next key is read. Fields whose key never
        // appears keep their current values, such as the constructor defaults.
        while (true) {
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 3278:
                        this.content = decoder.i();
                        break;
                    case 14441:
                        this.photo = decoder.c(ISCPhotoModel.DECODER);
                        break;
                    case 15102:
                        this.taskId = decoder.e();
                        break;
                    case 23041:
                        this.reason = decoder.i();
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
        // photo goes through ISCPhotoModel.toDPObjectArray, so a zero-length photo array is stored
        // as null.
        return new DPObject("ISCTaskErrorModel").c().b("isPresent", this.isPresent).b("photo", ISCPhotoModel.toDPObjectArray(this.photo)).b("content", this.content).b("reason", this.reason).b("taskId", this.taskId).a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as its tag, then its value, and -1 closes the record. This order
        // differs from the declaration order, which createFromParcel accepts because it dispatches
        // on tags.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(14441);
        dest.writeTypedArray(this.photo, flags);
        dest.writeInt(3278);
        dest.writeString(this.content);
        dest.writeInt(23041);
        dest.writeString(this.reason);
        dest.writeInt(15102);
        dest.writeInt(this.taskId);
        dest.writeInt(-1);
    }
}
