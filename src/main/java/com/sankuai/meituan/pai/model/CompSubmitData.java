/*
 * Holds two strings, an option number, two pairs of int coordinates and a photo URL string, plus
 * the inherited isPresent flag. Its Gson keys equal the field names. writeToParcel emits nine tag
 * and value pairs ended by -1, and CREATOR reads them back into a default instance by tag. decode
 * reads the same tag numbers from an Unarchiver stream, and toDPObject passes the same nine values
 * out under their field names. Every constructor sets strings to empty and ints to 0, so any field
 * missing from input keeps those values.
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

public class CompSubmitData extends BasicModel {
    /**
     * Each annotation fixes the JSON key independently of the Java field name. toDPObject spells
     * the same keys again as literal strings, so renaming a key means changing both places.
     */
    @SerializedName("value")
    public String value;
    @SerializedName("txtValue")
    public String txtValue;
    @SerializedName("optionValue")
    public int optionValue;
    /**
     * adjustLat and adjustLng are kept apart from lat and lng, each with its own tag in the Parcel
     * and archive code and its own key in toDPObject.
     */
    @SerializedName("adjustLat")
    public int adjustLat;
    @SerializedName("adjustLng")
    public int adjustLng;
    @SerializedName("lat")
    public int lat;//纬度
    @SerializedName("lng")
    public int lng;//经度
    @SerializedName("photoUrl")
    public String photoUrl;//照片URL
    /**
     * Decoding factory. Only type 1532 gives an instance with isPresent true, and any other type
     * gives isPresent false with the same empty defaults.
     */
    public static final DecodingFactory<CompSubmitData> DECODER = new DecodingFactory<CompSubmitData>() {
        public CompSubmitData[] createArray(int size) {
            return new CompSubmitData[size];
        }

        public CompSubmitData createInstance(int type) {
            if (type == 1532) {
                return new CompSubmitData();
            } else {
                return new CompSubmitData(false);
            }
        }
    };
    /**
     * Starts from a default instance and reads tag and value pairs until the -1 marker. Each case
     * uses readInt or readString to match what writeToParcel wrote after that tag. Reading a
     * string where an int was written would misalign every later tag.
     */
    public static final Parcelable.Creator<CompSubmitData> CREATOR = new Parcelable.Creator<CompSubmitData>() {
        public CompSubmitData[] newArray(int size) {
            return new CompSubmitData[size];
        }

        public CompSubmitData createFromParcel(Parcel in) {
            CompSubmitData obj = new CompSubmitData();
            for (; ; ) {
                int i = in.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        // Only an int of exactly 1 becomes true, and every other value becomes
                        // false.
                        obj.isPresent = in.readInt() == 1 ? true : false;
                        break;
                    case 38877:
                        obj.value = in.readString();
                        break;
                    case 19502:
                        obj.txtValue = in.readString();
                        break;
                    case 62439:
                        obj.optionValue = in.readInt();
                        break;
                    case 58617:
                        obj.adjustLat = in.readInt();
                        break;
                    case 57983:
                        obj.adjustLng = in.readInt();
                        break;
                    case 41374:
                        obj.lat = in.readInt();
                        break;
                    case 41764:
                        obj.lng = in.readInt();
                        break;
                    case 48593:
                        obj.photoUrl = in.readString();
                        break;
                }
            }
        }
    };

    /**
     * Strings start as empty rather than null, so an instance built here has no null fields unless
     * a null is later read in from a Parcel or the decoder.
     */
    public CompSubmitData() {
        this.isPresent = true;
        this.value = "";
        this.txtValue = "";
        this.optionValue = 0;
        this.adjustLat = 0;
        this.adjustLng = 0;
        this.lat = 0;
        this.lng = 0;
        this.photoUrl = "";
    }

    /**
     * Same defaults as the no-argument constructor, with isPresent taken from the argument.
     */
    public CompSubmitData(boolean isPresent, int versionCode) {
        this.isPresent = isPresent;
        this.value = "";
        this.txtValue = "";
        this.optionValue = 0;
        this.adjustLat = 0;
        this.adjustLng = 0;
        this.lat = 0;
        this.lng = 0;
        this.photoUrl = "";
    }

    public CompSubmitData(boolean isPresent) {
        this.isPresent = isPresent;
        this.value = "";
        this.txtValue = "";
        this.optionValue = 0;
        this.adjustLat = 0;
        this.adjustLng = 0;
        this.lat = 0;
        this.lng = 0;
        this.photoUrl = "";
    }

    /**
     * Keeps index positions, maps null entries to null, and returns null for a null or empty
     * input. For example, a three-element array with a null in the middle gives three slots with
     * null in the middle.
     */
    public static DPObject[] toDPObjectArray(CompSubmitData[] array) {
        DPObject[] dpobjarry = null;
        if (array != null && array.length > 0) {
            dpobjarry = new DPObject[array.length];
            for (int i = 0, len = array.length; i < len; i++) {
                if (array[i] != null) {
                    dpobjarry[i] = array[i].toDPObject();
                } else {
                    dpobjarry[i] = null;
                }
            }
        }
        return dpobjarry;
    }

    /**
     * Runs until decoder.l() returns zero or less. Any value with no case goes to decoder.k() and
     * reading continues, and fields never named keep their current values.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 38877:
                    this.value = decoder.i();
                    break;
                case 19502:
                    this.txtValue = decoder.i();
                    break;
                case 62439:
                    // In this switch, every int field takes its value from decoder.e() and every
                    // string field from decoder.i(), so a new field's Java type decides which call
                    // its case uses.
                    this.optionValue = decoder.e();
                    break;
                case 58617:
                    this.adjustLat = decoder.e();
                    break;
                case 57983:
                    this.adjustLng = decoder.e();
                    break;
                case 41374:
                    this.lat = decoder.e();
                    break;
                case 41764:
                    this.lng = decoder.e();
                    break;
                case 48593:
                    this.photoUrl = decoder.i();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Passes isPresent followed by the eight declared fields under keys equal to their field
     * names, with "CompSubmitData" as the object name.
     */
    public DPObject toDPObject() {
        return new DPObject("CompSubmitData").c().b("isPresent", isPresent).b("value", value).b("txtValue", txtValue).b("optionValue", optionValue).b("adjustLat", adjustLat).b("adjustLng", adjustLng).b("lat", lat).b("lng", lng).b("photoUrl", photoUrl).a();
    }

    /**
     * The write order here is free, because CREATOR matches by tag. Still, every tag written needs
     * a case in CREATOR, and the final -1 is what ends its loop.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(38877);
        out.writeString(this.value);
        out.writeInt(19502);
        out.writeString(this.txtValue);
        out.writeInt(62439);
        out.writeInt(this.optionValue);
        out.writeInt(58617);
        out.writeInt(this.adjustLat);
        out.writeInt(57983);
        out.writeInt(this.adjustLng);
        out.writeInt(41374);
        out.writeInt(this.lat);
        out.writeInt(41764);
        out.writeInt(this.lng);
        out.writeInt(48593);
        out.writeString(this.photoUrl);
        out.writeInt(-1);
    }
}
