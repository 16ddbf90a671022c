/*
 * Carries a presence flag, an allowRedo boolean and a redoMsg string, kept in step across
 * Unarchiver decoding, a Parcel round trip and DPObject conversion by the same numeric tags.
 * Constructors default allowRedo to false and redoMsg to empty, so a stream or parcel that omits a
 * tag leaves those defaults. SubTaskRedoRes nests an instance of this class as its data field.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class SubTaskRedo extends BasicModel {
    public static final DecodingFactory<SubTaskRedo> DECODER = new DecodingFactory<SubTaskRedo>() {

        public SubTaskRedo[] createArray(int size) {
            return new SubTaskRedo[size];
        }

        public SubTaskRedo createInstance(int i) {
            // 55859 returns an instance marked present; any other value returns one marked not
            // present, both with allowRedo false.
            if (i == 55859) {
                return new SubTaskRedo();
            }
            return new SubTaskRedo(false);
        }
    };
    public static final Parcelable.Creator<SubTaskRedo> CREATOR = new Parcelable.Creator<SubTaskRedo>() {

        @Override
        public SubTaskRedo createFromParcel(Parcel parcel) {
            SubTaskRedo subTaskRedo = new SubTaskRedo();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return subTaskRedo;
                }
                // value is reset to true on every pass and cleared only when the int read after
                // 2633 or 45772 is not 1, so the ints 45772, 1 set allowRedo true and 45772, 0 set
                // it false.
                boolean value = true;
                if (readInt != 2633) {
                    if (readInt != 45772) {
                        if (readInt == 60471) {
                            subTaskRedo.redoMsg = parcel.readString();
                        }
                    } else {
                        if (parcel.readInt() != 1) {
                            value = false;
                        }
                        subTaskRedo.allowRedo = value;
                    }
                } else {
                    if (parcel.readInt() != 1) {
                        value = false;
                    }
                    subTaskRedo.isPresent = value;
                }
            }
        }

        @Override
        public SubTaskRedo[] newArray(int size) {
            return new SubTaskRedo[size];
        }
    };
    @SerializedName("allowRedo")
    public boolean allowRedo;
    @SerializedName("redoMsg")
    public String redoMsg;

    @Override
    public void decode(Unarchiver reader) throws ArchiveException {
        while (true) {
            int tag = reader.l();
            // A tag of zero or below ends decoding; 2633 and 45772 both go through reader.d() into
            // boolean fields, 60471 through reader.i() into redoMsg, and any other tag to
            // reader.k().
            if (tag <= 0) {
                return;
            }
            if (tag != 2633) {
                if (tag != 45772) {
                    if (tag != 60471) {
                        reader.k();
                    } else {
                        this.redoMsg = reader.i();
                    }
                } else {
                    this.allowRedo = reader.d();
                }
            } else {
                this.isPresent = reader.d();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Tags are written in the order 2633, 60471, 45772 then -1; CREATOR matches on the tag, so
        // this order can change, but each value must follow its own tag and use the same int or
        // string form CREATOR reads.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(60471);
        parcel.writeString(this.redoMsg);
        parcel.writeInt(45772);
        parcel.writeInt(this.allowRedo ? 1 : 0);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjects(SubTaskRedo[] redos) {
        // Null or empty input yields null, not an empty array; null entries are kept as null at
        // the same index.
        if (redos == null || redos.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[redos.length];
        int length = redos.length;
        for (int i = 0; i < length; i++) {
            if (redos[i] != null) {
                objects[i] = redos[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    public DPObject toDPObject() {
        return new DPObject("SubTaskRedo").d().b("isPresent", this.isPresent).b("redoMsg", this.redoMsg).b("allowRedo", this.allowRedo).a();
    }

    public SubTaskRedo() {
        this.isPresent = true;
        this.redoMsg = "";
        this.allowRedo = false;
    }

    public SubTaskRedo(boolean isPresent) {
        this.isPresent = isPresent;
        this.redoMsg = "";
        this.allowRedo = false;
    }

    public SubTaskRedo(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.redoMsg = "";
        this.allowRedo = false;
    }
}
