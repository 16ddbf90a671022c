/*
 * Holds a rule record made of an int action, a warning message, an allowed minimum and maximum and
 * a string code, plus the presence flag. It moves between Gson, the archive format (DECODER,
 * decode) and Android parcels (writeToParcel, CREATOR), and the archive and parcel paths use the
 * same tag for each field. Tags are shared across these models by field name, e.g. 2633 for
 * isPresent everywhere and 44483 for code, while the value type for a tag is fixed per class.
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

public class RoadTaskRule extends BasicModel {
    public static final DecodingFactory<RoadTaskRule> DECODER = new DecodingFactory<RoadTaskRule>() {
        public RoadTaskRule[] createArray(int size) {
            return new RoadTaskRule[size];
        }

        public RoadTaskRule createInstance(int type) {
            // A type of 24966 gives a default rule with isPresent true; every other type gives one
            // with isPresent false.
            return (type == 24966) ? new RoadTaskRule() : new RoadTaskRule(false);
        }
    };
    public static final Parcelable.Creator<RoadTaskRule> CREATOR = new Parcelable.Creator<RoadTaskRule>() {
        public RoadTaskRule createFromParcel(Parcel in) {
            // Starts from defaults of 0 for the ints and empty strings for warnMsg and code, so
            // any tag not present in the parcel leaves its field at that default.
            RoadTaskRule obj = new RoadTaskRule();
            while (true) {
                int flag = in.readInt();
                if (flag == -1) {
                    return obj;
                }
                switch (flag) {
                    case 1054:
                        obj.warnMsg = in.readString();
                        break;
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 19159:
                        obj.allowedMinVal = in.readInt();
                        break;
                    case 31633:
                        obj.allowedMaxVal = in.readInt();
                        break;
                    case 44483:
                        // Here 44483 carries a String, whereas SearchCategoryRes reads the same
                        // tag as an int, so a parcel can only be read back by the class that wrote
                        // it.
                        obj.code = in.readString();
                        break;
                    case 54553:
                        obj.action = in.readInt();
                        break;
                    default:
                        break;
                }
            }
        }

        public RoadTaskRule[] newArray(int size) {
            return new RoadTaskRule[size];
        }
    };
    @SerializedName("action")
    public int action;

    @SerializedName("warnMsg")
    public String warnMsg;

    /**
     * allowedMaxVal and allowedMinVal are stored independently; no code here checks that the
     * minimum is not above the maximum.
     */
    @SerializedName("allowedMaxVal")
    public int allowedMaxVal;

    @SerializedName("allowedMinVal")
    public int allowedMinVal;

    @SerializedName("code")
    public String code;

    public RoadTaskRule() {
        this.isPresent = true;
        this.action = 0;
        this.warnMsg = "";
        this.allowedMaxVal = 0;
        this.allowedMinVal = 0;
        this.code = "";
    }

    public RoadTaskRule(boolean isPresent) {
        this.isPresent = isPresent;
        this.action = 0;
        this.warnMsg = "";
        this.allowedMaxVal = 0;
        this.allowedMinVal = 0;
        this.code = "";
    }

    public RoadTaskRule(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.action = 0;
        this.warnMsg = "";
        this.allowedMaxVal = 0;
        this.allowedMinVal = 0;
        this.code = "";
    }

    public static DPObject[] toDPObjectArray(RoadTaskRule[] array) {
        // Returns null, not an empty array, when the input is null or has no elements; null
        // entries map to null at the same index.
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

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Stops at the first key of zero or less; each listed key overwrites only its own
            // field, so decoding into an existing rule keeps the values of fields whose keys are
            // absent.
            int key = decoder.l();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 1054:
                    this.warnMsg = decoder.i();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 19159:
                    this.allowedMinVal = decoder.e();
                    break;
                case 31633:
                    this.allowedMaxVal = decoder.e();
                    break;
                case 44483:
                    this.code = decoder.i();
                    break;
                case 54553:
                    this.action = decoder.e();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("RoadTaskRule").c().b("isPresent", this.isPresent).b("action", this.action).b("warnMsg", this.warnMsg).b("allowedMaxVal", this.allowedMaxVal).b("allowedMinVal", this.allowedMinVal).b("code", this.code).a();
    }

    public void writeToParcel(Parcel out, int flags) {
        // Writes six tag and value pairs then -1, with warnMsg and code written as strings and the
        // rest as ints. Every tag written here has a case in CREATOR that reads the same type,
        // which keeps the parcel stream aligned.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(54553);
        out.writeInt(this.action);
        out.writeInt(1054);
        out.writeString(this.warnMsg);
        out.writeInt(31633);
        out.writeInt(this.allowedMaxVal);
        out.writeInt(19159);
        out.writeInt(this.allowedMinVal);
        out.writeInt(44483);
        out.writeString(this.code);
        out.writeInt(-1);
    }
}
