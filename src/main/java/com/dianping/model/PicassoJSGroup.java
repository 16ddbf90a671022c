/*
 * Holds a named group of string entries and converts it between three forms: Unarchiver streams
 * via decode, Android Parcels via CREATOR and writeToParcel, and DPObject via toDPObject. The
 * Parcel and Unarchiver forms are both sequences of integer tags, each followed by one field
 * value, so readers dispatch on the tag and fields can arrive in any order. Fields missing from
 * the input keep the empty defaults set by the constructors.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PicassoJSGroup extends BasicModel {

    public static final DecodingFactory<PicassoJSGroup> DECODER = new DecodingFactory<PicassoJSGroup>() {
        @Override
        public PicassoJSGroup[] createArray(int size) {
            return new PicassoJSGroup[size];
        }

        @Override
        public PicassoJSGroup createInstance(int type) {
            // Only this type code yields an instance marked present; any other code gives one with
            // isPresent false, though its fields still default to empty.
            if (type == 60716) {
                return new PicassoJSGroup();
            } else {
                return new PicassoJSGroup(false);
            }
        }
    };

    public static final Parcelable.Creator<PicassoJSGroup> CREATOR = new Parcelable.Creator<PicassoJSGroup>() {
        @Override
        public PicassoJSGroup createFromParcel(Parcel parcel) {
            PicassoJSGroup obj = new PicassoJSGroup();
            int flag;
            // Reads tag/value pairs until the -1 terminator written by writeToParcel; a field
            // whose tag never appears keeps the default from the no-arg constructor.
            while ((flag = parcel.readInt()) != -1) {
                switch (flag) {
                    case 2633:
                        // Booleans travel as ints, and only 1 counts as true.
                        obj.isPresent = parcel.readInt() == 1;
                        break;

                    case 57053:
                        obj.jsList = parcel.createStringArray();
                        break;

                    case 10802:
                        obj.groupName = parcel.readString();
                        break;

                }
            }
            return obj;
        }

        @Override
        public PicassoJSGroup[] newArray(int size) {
            return new PicassoJSGroup[size];
        }
    };

    @SerializedName("jsList")
    public String[] jsList;

    @SerializedName("groupName")
    public String groupName;

    public PicassoJSGroup(boolean isPresent) {
        this.isPresent = isPresent;
        this.jsList = new String[0];
        this.groupName = "";

    }

    public PicassoJSGroup(boolean isPresent, int i) {
        int next = i + 1;
        this.isPresent = isPresent;
        this.jsList = new String[0];
        this.groupName = "";
    }

    public PicassoJSGroup() {
        this.isPresent = true;
        this.jsList = new String[0];
        this.groupName = "";

    }

    public static DPObject[] toDPObjectArray(PicassoJSGroup[] array) {
        // Null and zero-length input both yield null rather than an empty array; null elements
        // stay null at the same index, so {g, null} maps to {g.toDPObject(), null}.
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpObjArray = new DPObject[array.length];
        for (int i = 0; i < dpObjArray.length; i++) {
            if (array[i] != null) {
                dpObjArray[i] = array[i].toDPObject();
            } else {
                dpObjArray[i] = null;
            }
        }
        return dpObjArray;
    }

    public DPObject toDPObject() {
        return new DPObject("PicassoJSGroup").edit()
                .put("isPresent", this.isPresent)
                .put("jsList", this.jsList)
                .put("groupName", this.groupName)
                .build();
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        // Stops at the first tag that is zero or negative; unknown tags go to skipAny so their
        // values are consumed and the next read lands on a tag.
        while ((flag = decoder.readMemberHash()) > 0) {
            switch (flag) {
                case 2633:
                    this.isPresent = decoder.readBoolean();
                    break;

                case 57053:
                    this.jsList = decoder.readStringArray();
                    break;

                case 10802:
                    this.groupName = decoder.readString();
                    break;

                default:
                    decoder.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each field is written as its tag and then its value, matching the cases in
        // createFromParcel; the closing -1 ends that reader's loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(57053);
        parcel.writeStringArray(this.jsList);
        parcel.writeInt(10802);
        parcel.writeString(this.groupName);
        parcel.writeInt(-1);
    }
}
