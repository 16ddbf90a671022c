/*
 * Models one medal entry with a name, text, image URL, right id and process status, along with the
 * inherited isPresent flag. The same fields are carried by fixed integer tags through three paths.
 * decode reads them from an Unarchiver through DECODER, writeToParcel and CREATOR move them
 * through an Android Parcel, and toDPObject rebuilds them as a DPObject named "GradeMedal". Both
 * readers start from a default instance whose strings are empty and whose ints are zero, so tags
 * that never arrive leave those values.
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

public class GradeMedal extends BasicModel {
    public static final Parcelable.Creator<GradeMedal> CREATOR;
    public static final DecodingFactory<GradeMedal> DECODER;
    @SerializedName(value = "imgUrl")
    public String imgUrl;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "processStatus")
    public int processStatus;
    @SerializedName(value = "rightId")
    public int rightId;
    @SerializedName(value = "text")
    public String text;

    /**
     * Null or empty input gives null. Null entries keep null slots, so a three-element array with
     * a null in the middle gives a three-element result with its middle slot null.
     */
    public static DPObject[] toDPObjectArray(final GradeMedal[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        final DPObject[] objects = new DPObject[array.length];
        for (int length = array.length, i = 0; i < length; ++i) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        int i;
        // The loop continues while l() returns a positive value, and that value picks the field;
        // any value without a case goes to k(). imgUrl, text and name are all read with i(), so
        // only the tag decides which one is set.
        while ((i = unarchiver.l()) > 0) {
            switch (i) {
                default: {
                    unarchiver.k();
                    continue;
                }
                case 2633: {
                    this.isPresent = unarchiver.d();
                    continue;
                }
                case 17392: {
                    this.imgUrl = unarchiver.i();
                    continue;
                }
                case 17691: {
                    this.text = unarchiver.i();
                    continue;
                }
                case 31416: {
                    this.name = unarchiver.i();
                    continue;
                }
                case 17796: {
                    this.processStatus = unarchiver.e();
                    continue;
                }
                case 62424: {
                    this.rightId = unarchiver.e();
                    continue;
                }
            }
        }
    }

    public DPObject toDPObject() {
        // There is no nested model here, so every field is stored directly under its own name.
        return new DPObject("GradeMedal").c().b("isPresent", this.isPresent).b("processStatus", this.processStatus).b("rightId", this.rightId).b("text", this.text).b("imgUrl", this.imgUrl).b("name", this.name).a();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Each field is an int tag then its value, ending with -1, and CREATOR needs a case for
        // every tag written here. The three strings use writeString, so a null name is written as
        // null and readString gives null back.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(17796);
        parcel.writeInt(this.processStatus);
        parcel.writeInt(62424);
        parcel.writeInt(this.rightId);
        parcel.writeInt(17691);
        parcel.writeString(this.text);
        parcel.writeInt(17392);
        parcel.writeString(this.imgUrl);
        parcel.writeInt(31416);
        parcel.writeString(this.name);
        parcel.writeInt(-1);
    }

    static {
        DECODER = new DecodingFactory<GradeMedal>() {
            public GradeMedal[] createArray(int length) {
                return new GradeMedal[length];
            }

            public GradeMedal createInstance(int type) {
                // Only type 37982 yields a present medal; any other type yields one marked absent.
                if (type == 37982) {
                    return new GradeMedal();
                }
                return new GradeMedal(false);
            }
        };
        CREATOR = new Parcelable.Creator<GradeMedal>() {
            public GradeMedal createFromParcel(final Parcel parcel) {
                // Fields whose tags are absent keep the no-argument defaults: isPresent true,
                // empty strings and zeros.
                final GradeMedal gradeMedal = new GradeMedal();
                while (true) {
                    final int tag = parcel.readInt();
                    // -1 is the end marker written by writeToParcel; reaching it ends the read.
                    if (tag == -1) {
                        break;
                    }
                    switch (tag) {
                        case 2633: {
                            gradeMedal.isPresent = (parcel.readInt() == 1);
                            continue;
                        }
                        case 17392: {
                            gradeMedal.imgUrl = parcel.readString();
                            continue;
                        }
                        case 17691: {
                            gradeMedal.text = parcel.readString();
                            continue;
                        }
                        case 31416: {
                            gradeMedal.name = parcel.readString();
                            continue;
                        }
                        case 17796: {
                            gradeMedal.processStatus = parcel.readInt();
                            continue;
                        }
                        case 62424: {
                            gradeMedal.rightId = parcel.readInt();
                            continue;
                        }
                    }
                }
                return gradeMedal;
            }

            public GradeMedal[] newArray(final int size) {
                return new GradeMedal[size];
            }
        };
    }

    /**
     * Strings default to "" rather than null, so a freshly made medal reaches a DPObject or a
     * parcel with no null strings.
     */
    public GradeMedal() {
        this.isPresent = true;
        this.processStatus = 0;
        this.rightId = 0;
        this.text = "";
        this.imgUrl = "";
        this.name = "";
    }

    public GradeMedal(final boolean isPresent) {
        this.isPresent = isPresent;
        this.processStatus = 0;
        this.rightId = 0;
        this.text = "";
        this.imgUrl = "";
        this.name = "";
    }

    /**
     * Sets the same defaults as the other two constructors; a medal has no nested model field to
     * build.
     */
    public GradeMedal(final boolean isPresent, final int depth) {
        final int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.processStatus = 0;
        this.rightId = 0;
        this.text = "";
        this.imgUrl = "";
        this.name = "";
    }
}
