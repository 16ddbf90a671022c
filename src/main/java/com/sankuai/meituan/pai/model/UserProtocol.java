/*
 * Holds a protocol URL, a flag for whether the protocol should be shown, and a presence flag. It
 * converts them between a DPObject archive, an output DPObject and an Android Parcel. decode and
 * CREATOR both read numeric tags and set the field each names, and writeToParcel writes those same
 * tags. A tag change must be made in all three places.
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

public class UserProtocol extends BasicModel {

    /**
     * Token 38579 yields a present instance. Any other token gives isPresent false, with the same
     * empty URL and false flag.
     */
    public static final DecodingFactory<UserProtocol> DECODER = new DecodingFactory<UserProtocol>() {
        public UserProtocol[] createArray(int size) {
            return new UserProtocol[size];
        }

        public UserProtocol createInstance(int token) {
            if (token == 38579) {
                return new UserProtocol();
            }
            return new UserProtocol(false);
        }
    };

    @SerializedName("protocolUrl")
    public String protocolUrl;

    @SerializedName("needShowProtocol")
    public boolean needShowProtocol;

    /**
     * Reads tag/value pairs until the -1 marker. Booleans arrive as ints and only 1 reads as true,
     * so needShowProtocol is false for 0 or any other value.
     */
    public static final Parcelable.Creator<UserProtocol> CREATOR = new Parcelable.Creator<UserProtocol>() {
        public UserProtocol createFromParcel(Parcel parcel) {
            UserProtocol obj = new UserProtocol();
            while(true) {
                switch(parcel.readInt()) {
                case 2633:
                    obj.isPresent = (parcel.readInt() == 1 ? true : false);
                    break;
                case 28560:
                    obj.needShowProtocol = (parcel.readInt() == 1 ? true : false);
                    break;
                case 61502:
                    obj.protocolUrl = parcel.readString();
                    break;
                case -1:
                    return obj;
                }
            }
        }

        public UserProtocol[] newArray(int size) {
            return new UserProtocol[size];
        }
    };

    /**
     * Defaults to an empty URL rather than null, with the protocol not shown.
     */
    public UserProtocol() {
        this.isPresent = true;
        this.protocolUrl = "";
        this.needShowProtocol = false;
    }

    public UserProtocol(boolean isPresent) {
        this.isPresent = isPresent;
        this.protocolUrl = "";
        this.needShowProtocol = false;
    }

    // depth counts how deeply this instance is nested inside other default models
    public UserProtocol(boolean isPresent, int depth) {
        // Every field gets the same defaults as in the other constructors, whatever depth is
        // passed.
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.protocolUrl = "";
        this.needShowProtocol = false;
    }

    /**
     * A null or empty input returns null. Otherwise slots map one to one, and null entries stay
     * null.
     */
    public static DPObject[] toDPObjectArray(UserProtocol[] array) {
        if(array == null || array.length <= 0) return null;
        DPObject[] dpobjArray = new DPObject[array.length];
        for(int i = 0, size = array.length; i < size; i++) {
            if(array[i] != null) {
                dpobjArray[i] = array[i].toDPObject();
            } else {
                dpobjArray[i] = null;
            }
        }
        return dpobjArray;
    }

    /**
     * Reads member ids until one is zero or negative. Each known id sets its field, and other ids
     * go to the decoder's default branch so later fields are still read.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.l();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 28560:
                    this.needShowProtocol = decoder.d();
                    break;
                case 61502:
                    this.protocolUrl = decoder.i();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Passes the three fields under their own names to a DPObject named UserProtocol.
     */
    public DPObject toDPObject() {
        return new DPObject("UserProtocol")
                .c()
                .b("isPresent", this.isPresent)
                .b("protocolUrl", this.protocolUrl)
                .b("needShowProtocol", this.needShowProtocol)
                .a();
    }

    /**
     * Writes the URL before the flag, the reverse of CREATOR's case order. This works because
     * reading goes by tag, and the final -1 ends the record.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(61502);
        out.writeString(this.protocolUrl);
        out.writeInt(28560);
        out.writeInt(this.needShowProtocol ? 1 : 0);
        out.writeInt(-1);
    }

}
