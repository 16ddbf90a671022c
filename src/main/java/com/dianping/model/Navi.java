/*
 * Holds one navigation entry and its nested child entries, and converts it among three forms: an
 * Android Parcel, a DPObject built through its editor, and a stream read by an Unarchiver. Parcel
 * and Unarchiver data use the same integer tag for each field, each tag followed by its value.
 * writeToParcel emits every field in a fixed order and ends with -1. createFromParcel and decode
 * accept tags in any order and keep constructor defaults for tags that never appear. Child entries
 * in subs go through the same three paths recursively, via CREATOR, factory and toDPObjects, and
 * the inherited isPresent field travels under tag 2633.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class Navi extends BasicModel {
    /**
     * Passed to decoder.readArray in decode to read subs; createArray returns a Navi array of the
     * requested length, and createInstance chooses the starting isPresent value from the type
     * number it receives.
     */
    public static final DecodingFactory<Navi> factory = new DecodingFactory<Navi>() {
        @Override
        public Navi[] createArray(int length) {
            return new Navi[length];
        }

        @Override
        public Navi createInstance(int type) {
            // Only the exact type 61410 yields a Navi with isPresent true; any other value, such
            // as 0, yields new Navi(false) with the same empty defaults.
            if (type == 61410) {
                return new Navi();
            }
            return new Navi(false);
        }
    };
    /**
     * Parcelable entry point; createFromParcel also uses it to rebuild the subs array, so a nested
     * tree is read one level per call.
     */
    public static final Parcelable.Creator<Navi> CREATOR = new NaviCreator();
    @SerializedName("color")
    public String color;
    @SerializedName("count")
    public int count;
    @SerializedName("enName")
    public String enName;
    @SerializedName("extraId")
    public int extraId;
    @SerializedName("highLight")
    public boolean highLight;
    @SerializedName("icon")
    public String icon;
    @SerializedName("iD")
    public int id;
    @SerializedName("link")
    public String link;
    @SerializedName("name")
    public String name;
    @SerializedName("selectable")
    public boolean selectable;
    @SerializedName("selected")
    public boolean selected;
    @SerializedName("subLayout")
    public int subLayout;
    @SerializedName("subs")
    public Navi[] subs;
    @SerializedName("type")
    public int type;
    @SerializedName("typeExtra")
    public String typeExtra;

    static class NaviCreator implements Parcelable.Creator<Navi> {
        NaviCreator() {
        }

        @Override
        public Navi[] newArray(int size) {
            return new Navi[size];
        }

        // Reads tag/value pairs until the -1 end marker.
        @Override
        public Navi createFromParcel(Parcel parcel) {
            // Starts from the no-argument constructor, so isPresent is true and every other field
            // has its empty default until a tag overwrites it; a parcel holding only -1 yields
            // exactly that default object.
            Navi obj = new Navi();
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
                        obj.id = parcel.readInt();
                        break;
                    case 2633:
                        boolean present;
                        // Booleans travel as ints: only 1 reads as true, and 0 or any other value
                        // gives false, while writeToParcel writes only 1 or 0 here.
                        if (parcel.readInt() == 1) {
                            present = true;
                        } else {
                            present = false;
                        }
                        obj.isPresent = present;
                        break;
                    case 4357:
                        obj.enName = parcel.readString();
                        break;
                    case 7259:
                        boolean selected;
                        if (parcel.readInt() == 1) {
                            selected = true;
                        } else {
                            selected = false;
                        }
                        obj.selected = selected;
                        break;
                    case 9278:
                        obj.link = parcel.readString();
                        break;
                    case 15404:
                        obj.typeExtra = parcel.readString();
                        break;
                    case 15527:
                        obj.color = parcel.readString();
                        break;
                    case 17942:
                        obj.subLayout = parcel.readInt();
                        break;
                    case 25355:
                        obj.count = parcel.readInt();
                        break;
                    case 25664:
                        obj.extraId = parcel.readInt();
                        break;
                    case 32372:
                        // Reads the child array written by writeTypedArray in writeToParcel,
                        // recursing into this same method for each child Navi.
                        obj.subs = parcel.createTypedArray(Navi.CREATOR);
                        break;
                    case 45243:
                        obj.icon = parcel.readString();
                        break;
                    case 56405:
                        boolean selectable;
                        if (parcel.readInt() == 1) {
                            selectable = true;
                        } else {
                            selectable = false;
                        }
                        obj.selectable = selectable;
                        break;
                    case 61071:
                        obj.name = parcel.readString();
                        break;
                    case 61792:
                        boolean highLight;
                        if (parcel.readInt() == 1) {
                            highLight = true;
                        } else {
                            highLight = false;
                        }
                        obj.highLight = highLight;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets strings to "", ints to 0, flags to false and subs to a zero-length array, so no
     * reference field starts null; only isPresent comes from the argument.
     */
    public Navi(boolean isPresent) {
        this.typeExtra = "";
        this.link = "";
        this.type = 0;
        this.extraId = 0;
        this.subLayout = 0;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.id = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
        this.isPresent = isPresent;
    }

    /**
     * Same defaults as Navi(boolean) with isPresent set to true; createFromParcel fills this
     * object, and factory returns it for type 61410.
     */
    public Navi() {
        this.typeExtra = "";
        this.link = "";
        this.type = 0;
        this.extraId = 0;
        this.subLayout = 0;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.id = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
        this.isPresent = true;
    }

    /**
     * Same empty defaults as Navi(boolean), with isPresent taken from the first argument.
     */
    public Navi(boolean isPresent, int i) {
        int next = i + 1;
        this.typeExtra = "";
        this.link = "";
        this.type = 0;
        this.extraId = 0;
        this.subLayout = 0;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.id = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
        this.isPresent = isPresent;
    }

    /**
     * Converts each entry with toDPObject and keeps positions, so [a, null, b] becomes [a', null,
     * b'] of length 3. A null or zero-length input returns null rather than an empty array, so an
     * entry with no subs stores a null Subs array in toDPObject.
     */
    public static DPObject[] toDPObjects(Navi[] navis) {
        if (navis == null || navis.length <= 0) {
            return null;
        }
        DPObject[] dataList = new DPObject[navis.length];
        int length = navis.length;
        for (int i = 0; i < length; i++) {
            if (navis[i] != null) {
                dataList[i] = navis[i].toDPObject();
            } else {
                dataList[i] = null;
            }
        }
        return dataList;
    }

    /**
     * Builds a DPObject named "Navi" with one key per field. The keys are capitalised ("Link",
     * "ID", "Subs") and so differ from the lower-case SerializedName keys, while isPresent is
     * stored as "isPresent"; children are converted recursively through toDPObjects.
     */
    public DPObject toDPObject() {
        return new DPObject("Navi").edit().putBoolean("isPresent", this.isPresent).putString("TypeExtra", this.typeExtra).putString("Link", this.link).putInt("Type", this.type).putInt("ExtraId", this.extraId).putInt("SubLayout", this.subLayout).putString("Icon", this.icon).putString("Color", this.color).putArray("Subs", Navi.toDPObjects(this.subs)).putInt("ID", this.id).putString("Name", this.name).putString("EnName", this.enName).putBoolean("Selectable", this.selectable).putBoolean("Selected", this.selected).putInt("Count", this.count).putBoolean("HighLight", this.highLight).build();
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads tagged fields until readMemberHash returns 0 or less. The tag numbers are the same
        // ones the parcel format uses. Unknown tags are passed to skipAny, so extra fields in the
        // input do not stop the known ones from decoding.
        while (true) {
            int i = decoder.readMemberHash();
            if (i > 0) {
                switch (i) {
                    case 882:
                        this.type = decoder.readInt();
                        break;
                    case 2331:
                        this.id = decoder.readInt();
                        break;
                    // A value read here replaces whatever isPresent the factory or constructor set
                    // before decoding began.
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 4357:
                        this.enName = decoder.readString();
                        break;
                    case 7259:
                        this.selected = decoder.readBoolean();
                        break;
                    case 9278:
                        this.link = decoder.readString();
                        break;
                    case 15404:
                        this.typeExtra = decoder.readString();
                        break;
                    case 15527:
                        this.color = decoder.readString();
                        break;
                    case 17942:
                        this.subLayout = decoder.readInt();
                        break;
                    case 25355:
                        this.count = decoder.readInt();
                        break;
                    case 25664:
                        this.extraId = decoder.readInt();
                        break;
                    case 32372:
                        // Nested children are read with this class's own factory, so each child
                        // runs this same decode loop.
                        this.subs = decoder.readArray(factory);
                        break;
                    case 45243:
                        this.icon = decoder.readString();
                        break;
                    case 56405:
                        this.selectable = decoder.readBoolean();
                        break;
                    case 61071:
                        this.name = decoder.readString();
                        break;
                    case 61792:
                        this.highLight = decoder.readBoolean();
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
     * Writes all sixteen tag/value pairs in this fixed order, then -1. The order need not match
     * the switch in createFromParcel, but each tag must be followed by a value of the type that
     * reader expects for it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        int value;
        // Starts at 1 and drops to 0 only when highLight is false, giving the same 1/0 encoding
        // that value uses for the other flags; highLight true writes 61792 and then 1.
        int highLightValue = 1;
        out.writeInt(2633);
        if (this.isPresent) {
            value = 1;
        } else {
            value = 0;
        }
        out.writeInt(value);
        out.writeInt(15404);
        out.writeString(this.typeExtra);
        out.writeInt(9278);
        out.writeString(this.link);
        out.writeInt(882);
        out.writeInt(this.type);
        out.writeInt(25664);
        out.writeInt(this.extraId);
        out.writeInt(17942);
        out.writeInt(this.subLayout);
        out.writeInt(45243);
        out.writeString(this.icon);
        out.writeInt(15527);
        out.writeString(this.color);
        out.writeInt(32372);
        out.writeTypedArray(this.subs, flags);
        out.writeInt(2331);
        out.writeInt(this.id);
        out.writeInt(61071);
        out.writeString(this.name);
        out.writeInt(4357);
        out.writeString(this.enName);
        out.writeInt(56405);
        if (this.selectable) {
            value = 1;
        } else {
            value = 0;
        }
        out.writeInt(value);
        out.writeInt(7259);
        if (this.selected) {
            value = 1;
        } else {
            value = 0;
        }
        out.writeInt(value);
        out.writeInt(25355);
        out.writeInt(this.count);
        out.writeInt(61792);
        if (!this.highLight) {
            highLightValue = 0;
        }
        out.writeInt(highLightValue);
        // End marker; createFromParcel returns only when it reads this -1.
        out.writeInt(-1);
    }
}
