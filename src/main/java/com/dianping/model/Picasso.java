/*
 * Groups a string, a group name and two string arrays with a list of PicassoJS script entries, and
 * carries them through a Parcel, a DPObject and an Unarchiver stream. Parcel and archive data
 * share one tag per field. The script list is written, read and converted by delegating to the
 * CREATOR, factory and toDPObjects of PicassoJS. writeToParcel writes every field followed by -1,
 * and both readers start from empty defaults and fill only the tags they find.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class Picasso extends BasicModel {
    public static final DecodingFactory<Picasso> factory = new DecodingFactory<Picasso>() {
        @Override
        public Picasso[] createArray(int length) {
            return new Picasso[length];
        }

        @Override
        public Picasso createInstance(int type) {
            // Type 2744 yields a present Picasso; any other type yields new Picasso(false) with
            // the same empty defaults.
            if (type == 2744) {
                return new Picasso();
            }
            return new Picasso(false);
        }
    };
    public static final Parcelable.Creator<Picasso> CREATOR = new PicassoCreator();
    @SerializedName("data")
    public String data;
    @SerializedName("datalist")
    public String[] dataList;
    /**
     * Read and written separately from dataList under its own tag 3067; its DPObject key equals
     * this SerializedName value.
     */
    @SerializedName("fuck64kdatalist")
    public String[] dataList64k;
    @SerializedName("group")
    public String group;
    /**
     * Script entries, each converted by the parcel, archive and DPObject code of PicassoJS.
     */
    @SerializedName("js")
    public PicassoJS[] scripts;

    static class PicassoCreator implements Parcelable.Creator<Picasso> {
        PicassoCreator() {
        }

        @Override
        public Picasso[] newArray(int size) {
            return new Picasso[size];
        }

        // Reads tag/value pairs until the -1 end marker.
        @Override
        public Picasso createFromParcel(Parcel parcel) {
            // Begins with empty arrays and strings, so a parcel lacking a tag leaves that field
            // empty rather than null.
            Picasso obj = new Picasso();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        boolean present;
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 3067:
                        obj.dataList64k = parcel.createStringArray();
                        break;
                    case 3401:
                        // Each element is rebuilt by PicassoJS.CREATOR, which reads that class's
                        // own tag stream up to its own -1.
                        obj.scripts = parcel.createTypedArray(PicassoJS.CREATOR);
                        break;
                    case 53733:
                        obj.dataList = parcel.createStringArray();
                        break;
                    case 61316:
                        obj.data = parcel.readString();
                        break;
                    case 62367:
                        obj.group = parcel.readString();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Arrays start at zero length and strings as "", so right after construction every array can
     * be iterated without a null check; only isPresent differs between constructors.
     */
    public Picasso(boolean isPresent) {
        this.group = "";
        this.dataList64k = new String[0];
        this.scripts = new PicassoJS[0];
        this.dataList = new String[0];
        this.data = "";
        this.isPresent = isPresent;
    }

    public Picasso() {
        this.group = "";
        this.dataList64k = new String[0];
        this.scripts = new PicassoJS[0];
        this.dataList = new String[0];
        this.data = "";
        this.isPresent = true;
    }

    public Picasso(boolean isPresent, int i) {
        int next = i + 1;
        this.group = "";
        this.dataList64k = new String[0];
        this.scripts = new PicassoJS[0];
        this.dataList = new String[0];
        this.data = "";
        this.isPresent = isPresent;
    }

    /**
     * Keeps positions and null elements; a null or zero-length input returns null rather than an
     * empty array.
     */
    public static DPObject[] toDPObjects(Picasso[] picassos) {
        if (picassos == null || picassos.length <= 0) {
            return null;
        }
        DPObject[] dataList = new DPObject[picassos.length];
        int length = picassos.length;
        for (int i = 0; i < length; i++) {
            if (picassos[i] != null) {
                dataList[i] = picassos[i].toDPObject();
            } else {
                dataList[i] = null;
            }
        }
        return dataList;
    }

    /**
     * Unlike Navi and Pair, the keys are the lower-case SerializedName values. An empty scripts
     * array reaches the DPObject as a null "js" array, because PicassoJS.toDPObjects returns null
     * for length zero.
     */
    public DPObject toDPObject() {
        return new DPObject("Picasso").edit().putBoolean("isPresent", this.isPresent).putString("group", this.group).putStringArray("fuck64kdatalist", this.dataList64k).putArray("js", PicassoJS.toDPObjects(this.scripts)).putStringArray("datalist", this.dataList).putString("data", this.data).build();
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash();
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 3067:
                        this.dataList64k = decoder.readStringArray();
                        break;
                    case 3401:
                        // Nested scripts are decoded with PicassoJS.factory, so each element runs
                        // PicassoJS.decode.
                        this.scripts = decoder.readArray(PicassoJS.factory);
                        break;
                    case 53733:
                        this.dataList = decoder.readStringArray();
                        break;
                    case 61316:
                        this.data = decoder.readString();
                        break;
                    case 62367:
                        this.group = decoder.readString();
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

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Holds the 1/0 form of isPresent: 1 unless isPresent is false.
        int i = 1;
        out.writeInt(2633);
        if (!this.isPresent) {
            i = 0;
        }
        out.writeInt(i);
        out.writeInt(62367);
        out.writeString(this.group);
        out.writeInt(3067);
        out.writeStringArray(this.dataList64k);
        out.writeInt(3401);
        out.writeTypedArray(this.scripts, flags);
        out.writeInt(53733);
        out.writeStringArray(this.dataList);
        out.writeInt(61316);
        out.writeString(this.data);
        // End marker that createFromParcel needs to leave its loop.
        out.writeInt(-1);
    }
}
