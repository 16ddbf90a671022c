/*
 * Carries two component ids, a value string and a presence flag, and moves them through three
 * channels: Gson by the serialized names, the archive format through DECODER and decode, and
 * Android parcels through writeToParcel and CREATOR. decode and the parcel pair share one tag
 * number per field, with 2633 for isPresent. A parcel made by writeToParcel must be read with
 * CREATOR, whose loop runs until it meets the -1 the writer appends last.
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

public class RequiredCompDependency extends BasicModel {
    /**
     * createInstance returns a default object with isPresent true only when type equals 8542; any
     * other type still yields an instance, but with isPresent false.
     */
    public static final DecodingFactory<RequiredCompDependency> DECODER = new DecodingFactory<RequiredCompDependency>() {
        public RequiredCompDependency[] createArray(int size) {
            return new RequiredCompDependency[size];
        }

        public RequiredCompDependency createInstance(int type) {
            return (type == 8542) ? new RequiredCompDependency() : new RequiredCompDependency(false);
        }
    };
    public static final Parcelable.Creator<RequiredCompDependency> CREATOR = new Parcelable.Creator<RequiredCompDependency>() {
        public RequiredCompDependency createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, so a field whose tag never appears keeps
            // its default: 0 for the ids, an empty string for the value, true for isPresent. Tags
            // may come in any order because each is matched in the switch.
            RequiredCompDependency obj = new RequiredCompDependency();
            while (true) {
                int flag = in.readInt();
                if (flag == -1) {
                    return obj;
                }
                switch (flag) {
                    case 1793:
                        obj.requiredTaskCompId = in.readInt();
                        break;
                    case 2633:
                        // Only the int 1 counts as true; 0 or any other value clears the flag,
                        // matching the 1/0 written by writeToParcel.
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 3568:
                        obj.dependTaskCompVal = in.readString();
                        break;
                    case 61958:
                        obj.dependTaskCompId = in.readInt();
                        break;
                    default:
                        break;
                }
            }
        }

        public RequiredCompDependency[] newArray(int size) {
            return new RequiredCompDependency[size];
        }
    };
    @SerializedName("dependTaskCompVal")
    public String dependTaskCompVal;

    @SerializedName("dependTaskCompId")
    public int dependTaskCompId;

    @SerializedName("requiredTaskCompId")
    public int requiredTaskCompId;

    public RequiredCompDependency() {
        this.isPresent = true;
        this.dependTaskCompVal = "";
        this.dependTaskCompId = 0;
        this.requiredTaskCompId = 0;
    }

    public RequiredCompDependency(boolean isPresent) {
        this.isPresent = isPresent;
        this.dependTaskCompVal = "";
        this.dependTaskCompId = 0;
        this.requiredTaskCompId = 0;
    }

    public RequiredCompDependency(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.dependTaskCompVal = "";
        this.dependTaskCompId = 0;
        this.requiredTaskCompId = 0;
    }

    public static DPObject[] toDPObjectArray(RequiredCompDependency[] array) {
        // Null or zero-length input returns null, not an empty array; otherwise the result has the
        // same length and keeps null entries at their index, e.g. [a, null] gives [a.toDPObject(),
        // null].
        DPObject[] dPObjArr = null;
        if (array != null && array.length > 0) {
            dPObjArr = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dPObjArr[i] = array[i].toDPObject();
                } else {
                    dPObjArr[i] = null;
                }
            }
        }
        return dPObjArr;
    }

    /**
     * Reads keyed values until a key of zero or less ends the loop; each listed key overwrites
     * only its own field, so fields whose key is absent keep the values they held before the call.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 1793:
                    this.requiredTaskCompId = decoder.e();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 3568:
                    this.dependTaskCompVal = decoder.i();
                    break;
                case 61958:
                    this.dependTaskCompId = decoder.e();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("RequiredCompDependency").c().b("isPresent", this.isPresent).b("dependTaskCompVal", this.dependTaskCompVal).b("dependTaskCompId", this.dependTaskCompId).b("requiredTaskCompId", this.requiredTaskCompId).a();
    }

    /**
     * Writes each field as a tag int followed by its value, e.g. isPresent true and
     * requiredTaskCompId 7 give 2633, 1, ..., 1793, 7, -1. Each tag's value type must match the
     * read in CREATOR, and the closing -1 is what stops its loop.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(3568);
        out.writeString(this.dependTaskCompVal);
        out.writeInt(61958);
        out.writeInt(this.dependTaskCompId);
        out.writeInt(1793);
        out.writeInt(this.requiredTaskCompId);
        out.writeInt(-1);
    }
}
