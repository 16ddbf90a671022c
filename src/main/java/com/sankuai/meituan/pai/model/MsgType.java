/*
 * Describes a message type, namely parent, label, icon, title and msgTypeId plus the inherited
 * isPresent flag, and converts it between an Android Parcel, an Unarchiver stream and a DPObject.
 * writeToParcel emits key-then-value pairs closed by -1, and createFromParcel reads them back by
 * key. decode maps the same key numbers from an Unarchiver, so all three must agree on which key
 * carries which field and value type. toDPObjectArray applies the per-instance toDPObject across
 * an array.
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

public class MsgType extends BasicModel {
    public static final DecodingFactory<MsgType> DECODER = new DecodingFactory<MsgType>() {
        public MsgType[] createArray(int size) {
            return (new MsgType[size]);
        }

        public MsgType createInstance(int type) {
            // Type 10603 gives a default instance with isPresent true. Any other type gives
            // isPresent false with otherwise identical defaults.
            if (type == 10603) {
                return new MsgType();
            }
            return new MsgType(false);
        }
    };
    public static final Parcelable.Creator<MsgType> CREATOR = new Parcelable.Creator<MsgType>() {
        public MsgType[] newArray(int size) {
            return (new MsgType[size]);
        }

        public MsgType createFromParcel(Parcel source) {
            MsgType object = new MsgType();
            // Loops until the -1 terminator. Keys 19190, 30955 and 52225 are followed by ints and
            // keys 9420 and 15432 by strings, mirroring what writeToParcel writes after each.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        // isPresent is carried as an int, and only the value 1 restores true.
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 9420:
                        object.title = source.readString();
                        break;
                    case 15432:
                        object.icon = source.readString();
                        break;
                    case 19190:
                        object.msgTypeId = source.readInt();
                        break;
                    case 30955:
                        object.label = source.readInt();
                        break;
                    case 52225:
                        object.parent = source.readInt();
                        break;
                }
            }
        }
    };
    @SerializedName("parent")
    public int parent;
    @SerializedName("label")
    public int label;
    @SerializedName("icon")
    public String icon;
    @SerializedName("title")
    public String title;
    @SerializedName("msgTypeId")
    public int msgTypeId;

    /**
     * Defaults differ by field: label and msgTypeId start at 1, parent at 0, and icon and title as
     * empty strings rather than null. A record whose stream lacks a key keeps these values.
     */
    public MsgType() {
        this.isPresent = true;
        this.parent = 0;
        this.label = 1;
        this.icon = "";
        this.title = "";
        this.msgTypeId = 1;
    }

    public MsgType(boolean isPresent) {
        this.isPresent = isPresent;
        this.parent = 0;
        this.label = 1;
        this.icon = "";
        this.title = "";
        this.msgTypeId = 1;
    }

    public MsgType(boolean isPresent, int value) {
        int next = value + 1;
        this.isPresent = isPresent;
        this.parent = 0;
        this.label = 1;
        this.icon = "";
        this.title = "";
        this.msgTypeId = 1;
    }

    public DPObject toDPObject() {
        return new DPObject("MsgType")
                .c()
                .b("isPresent", isPresent)
                .b("parent", parent)
                .b("label", label)
                .b("icon", icon)
                .b("title", title)
                .b("msgTypeId", msgTypeId)
                .a();
    }

    /**
     * isPresent is written as 1 or 0, then each field behind its key. The order here is free
     * because readers dispatch on the key, but the final -1 must stay or createFromParcel keeps
     * reading.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(52225);
        dest.writeInt(parent);
        dest.writeInt(30955);
        dest.writeInt(label);
        dest.writeInt(15432);
        dest.writeString(icon);
        dest.writeInt(9420);
        dest.writeString(title);
        dest.writeInt(19190);
        dest.writeInt(msgTypeId);
        dest.writeInt(-1);
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.l();
            // Zero or a negative key ends the record. Unknown keys fall to decoder.k() and assign
            // nothing, so a missing title, for example, stays the empty string.
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: {
                    isPresent = decoder.d();
                    break;
                }
                case 9420: {
                    this.title = decoder.i();
                    break;
                }
                case 15432: {
                    this.icon = decoder.i();
                    break;
                }
                case 19190: {
                    this.msgTypeId = decoder.e();
                    break;
                }
                case 30955: {
                    this.label = decoder.e();
                    break;
                }
                case 52225: {
                    this.parent = decoder.e();
                    break;
                }
                default: {
                    decoder.k();
                    break;
                }
            }
        }
    }

    public static DPObject[] toDPObjectArray(MsgType[] array) {
        // Returns null for null or zero-length input. Otherwise each slot maps one-to-one, with
        // null entries kept as null.
        DPObject[] result = null;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, size = array.length; i < size; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }
}
