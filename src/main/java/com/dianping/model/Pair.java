/*
 * Holds a small record of id, name, parent id and type, and moves it among a Parcel, a DPObject
 * and an Unarchiver stream. Parcel and archive data share one tag per field. writeToParcel writes
 * all five pairs in a fixed order ending with -1, and both readers accept any order and keep
 * defaults for absent tags.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class Pair extends BasicModel {
    public static final DecodingFactory<Pair> factory = new DecodingFactory<Pair>() {
        @Override
        public Pair[] createArray(int length) {
            return new Pair[length];
        }

        @Override
        public Pair createInstance(int type) {
            // Only type 55007 gives a Pair with isPresent true; every other value gives new
            // Pair(false).
            if (type == 55007) {
                return new Pair();
            }
            return new Pair(false);
        }
    };
    public static final Parcelable.Creator<Pair> CREATOR = new PairCreator();
    /**
     * A String here, whereas Navi stores an int under the same tag 2331 in its parcel and archive
     * data, so the tag alone does not fix a value's type.
     */
    @SerializedName("iD")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("parentID")
    public String parentId;
    @SerializedName("type")
    public int type;

    static class PairCreator implements Parcelable.Creator<Pair> {
        PairCreator() {
        }

        @Override
        public Pair[] newArray(int size) {
            return new Pair[size];
        }

        // Reads tag/value pairs until the -1 end marker.
        @Override
        public Pair createFromParcel(Parcel parcel) {
            // Starts from the present default with empty strings and type 0; fields whose tag is
            // absent from the parcel keep these values.
            Pair obj = new Pair();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 882:
                        obj.type = parcel.readInt();
                        break;
                    case 2331:
                        obj.id = parcel.readString();
                        break;
                    case 2633:
                        boolean present;
                        // Only 1 reads as true, matching the 1 or 0 that writeToParcel writes.
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 47744:
                        obj.parentId = parcel.readString();
                        break;
                    case 61071:
                        obj.name = parcel.readString();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * All strings start as "" and type as 0, so a new Pair never holds a null field; the
     * constructors differ only in isPresent.
     */
    public Pair(boolean isPresent) {
        this.parentId = "";
        this.type = 0;
        this.name = "";
        this.id = "";
        this.isPresent = isPresent;
    }

    public Pair() {
        this.parentId = "";
        this.type = 0;
        this.name = "";
        this.id = "";
        this.isPresent = true;
    }

    public Pair(boolean isPresent, int i) {
        int next = i + 1;
        this.parentId = "";
        this.type = 0;
        this.name = "";
        this.id = "";
        this.isPresent = isPresent;
    }

    /**
     * Keeps array positions and null elements; a null or empty input returns null, not an empty
     * array.
     */
    public static DPObject[] toDPObjects(Pair[] pairs) {
        if (pairs == null || pairs.length <= 0) {
            return null;
        }
        DPObject[] dataList = new DPObject[pairs.length];
        int length = pairs.length;
        for (int i = 0; i < length; i++) {
            if (pairs[i] != null) {
                dataList[i] = pairs[i].toDPObject();
            } else {
                dataList[i] = null;
            }
        }
        return dataList;
    }

    /**
     * Keys here are capitalised, such as "ParentID" and "ID", unlike the SerializedName keys
     * "parentID" and "iD".
     */
    public DPObject toDPObject() {
        return new DPObject("Pair").edit().putBoolean("isPresent", this.isPresent).putString("ParentID", this.parentId).putInt("Type", this.type).putString("Name", this.name).putString("ID", this.id).build();
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Stops at the first member hash of 0 or less; each known tag reads the same value type
        // the parcel path uses, including a String for tag 2331.
        while (true) {
            int i = decoder.readMemberHash();
            if (i > 0) {
                switch (i) {
                    case 882:
                        this.type = decoder.readInt();
                        break;
                    case 2331:
                        this.id = decoder.readString();
                        break;
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 47744:
                        this.parentId = decoder.readString();
                        break;
                    case 61071:
                        this.name = decoder.readString();
                        break;
                    default:
                        decoder.skipAny();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes isPresent as 1 or 0, then parentId, type, name and id, each after its tag, followed
     * by the -1 marker that createFromParcel stops on.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(47744);
        out.writeString(this.parentId);
        out.writeInt(882);
        out.writeInt(this.type);
        out.writeInt(61071);
        out.writeString(this.name);
        out.writeInt(2331);
        out.writeString(this.id);
        out.writeInt(-1);
    }
}
