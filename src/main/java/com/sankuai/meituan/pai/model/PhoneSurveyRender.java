/*
 * Holds one phone-survey record (place name, phone, address, category, min and max price, tag
 * groups, term list, tutorial text and two nested option values) and converts it between an
 * Android Parcel, the Unarchiver stream, a DPObject and Gson JSON through the SerializedName keys.
 * writeToParcel and createFromParcel pair each field with the same numeric key, and -1 closes the
 * record. decode maps the same keys onto the same fields, so a new field needs a case in all three
 * places. The constructors fill fields with empty strings, zero-length arrays and zeros, so keys
 * missing from the input leave defaults in place. The isPresent flag separates a real record from
 * a placeholder, and toDPObject reads it on the nested options.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class PhoneSurveyRender extends BasicModel {
    /**
     * Builds instances for decode callers; createInstance picks the isPresent state from the type
     * value it is given.
     */
    public static final DecodingFactory<PhoneSurveyRender> DECODER = new DecodingFactory<PhoneSurveyRender>() {
        @Override
        public PhoneSurveyRender[] createArray(int size) {
            return new PhoneSurveyRender[size];
        }

        @Override
        public PhoneSurveyRender createInstance(int type) {
            // Only type 43729 gives a present record through the no-arg constructor. Any other
            // value, such as 0, gives a record built with isPresent false and the same defaults
            // otherwise.
            return type == 43729 ? new PhoneSurveyRender() : new PhoneSurveyRender(false);
        }
    };
    /**
     * Rebuilds a record from the key/value stream that writeToParcel produces.
     */
    public static final Parcelable.Creator<PhoneSurveyRender> CREATOR = new Parcelable.Creator<PhoneSurveyRender>() {
        @Override
        public PhoneSurveyRender[] newArray(int size) {
            return new PhoneSurveyRender[size];
        }

        @Override
        public PhoneSurveyRender createFromParcel(Parcel source) {
            // Starts from the defaults with isPresent true, so any key absent from the parcel
            // leaves its field at the default.
            PhoneSurveyRender object = new PhoneSurveyRender();
            // Keys may arrive in any order; each key is followed by exactly the value its case
            // reads, and the loop returns on the -1 key.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        // Booleans travel as ints: 1 reads as true, and every other value, 0
                        // included, reads as false.
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 8291:
                        object.address = source.readString();
                        break;
                    case 8411:
                        object.tutorial = source.readString();
                        break;
                    case 15102:
                        object.taskId = source.readInt();
                        break;
                    case 15157:
                        object.phone = source.readString();
                        break;
                    case 33765:
                        object.poiName = source.readString();
                        break;
                    case 37815:
                        object.minPrice = source.readDouble();
                        break;
                    case 41192:
                        // Rebuilt element by element through PoiTagGroup.CREATOR, which matches
                        // writeTypedArray on the writing side.
                        object.poiTagGroups = source.createTypedArray(PoiTagGroup.CREATOR);
                        break;
                    case 49148:
                        object.category = source.readString();
                        break;
                    case 52539:
                        object.maxPrice = source.readDouble();
                        break;
                    case 54490:
                        // The nested option is read back with a SingleClassLoader for
                        // OptionRender; bizStatus below is read the same way.
                        object.unVerifyReason = (OptionRender) source.readParcelable(new SingleClassLoader(OptionRender.class));
                        break;
                    case 57361:
                        object.taskTypeId = source.readInt();
                        break;
                    case 60064:
                        object.termList = source.createStringArray();
                        break;
                    case 63901:
                        object.bizStatus = (OptionRender) source.readParcelable(new SingleClassLoader(OptionRender.class));
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Each JSON key equals its field name, and toDPObject uses the same names as its DPObject
     * keys.
     */
    @SerializedName("address")
    public String address;
    @SerializedName("bizStatus")
    public OptionRender bizStatus;
    @SerializedName("category")
    public String category;
    /**
     * Both prices are doubles that default to 0.0; nothing in this class compares minPrice with
     * maxPrice.
     */
    @SerializedName("maxPrice")
    public double maxPrice;
    @SerializedName("minPrice")
    public double minPrice;
    @SerializedName("phone")
    public String phone;
    @SerializedName("poiName")
    public String poiName;
    @SerializedName("poiTagGroups")
    public PoiTagGroup[] poiTagGroups;
    @SerializedName("taskId")
    public int taskId;
    @SerializedName("taskTypeId")
    public int taskTypeId;
    @SerializedName("termList")
    public String[] termList;
    @SerializedName("tutorial")
    public String tutorial;
    @SerializedName("unVerifyReason")
    public OptionRender unVerifyReason;

    /**
     * isPresent comes from the caller, and both nested options are created as new
     * OptionRender(false, 0), so neither is null after this constructor.
     */
    public PhoneSurveyRender(boolean isPresent) {
        this.maxPrice = 0.0d;
        this.taskTypeId = 0;
        this.unVerifyReason = new OptionRender(false, 0);
        this.tutorial = "";
        this.isPresent = isPresent;
        this.poiName = "";
        this.termList = new String[0];
        this.poiTagGroups = new PoiTagGroup[0];
        this.category = "";
        this.taskId = 0;
        this.bizStatus = new OptionRender(false, 0);
        this.minPrice = 0.0d;
        this.phone = "";
        this.address = "";
    }

    /**
     * Counter constructor: each nested OptionRender gets i + 1, and once i + 1 reaches 12 both
     * options are left null. For example, i = 0 passes 1 down, while i = 11 gives 12, which fails
     * the check.
     */
    public PhoneSurveyRender(boolean isPresent, int i) {
        this.maxPrice = 0.0d;
        this.taskTypeId = 0;
        this.unVerifyReason = i + 1 < 12 ? new OptionRender(false, i + 1) : null;
        this.tutorial = "";
        this.isPresent = isPresent;
        this.poiName = "";
        this.termList = new String[0];
        this.poiTagGroups = new PoiTagGroup[0];
        this.category = "";
        this.taskId = 0;
        this.bizStatus = i + 1 < 12 ? new OptionRender(false, i + 1) : null;
        this.minPrice = 0.0d;
        this.phone = "";
        this.address = "";
    }

    /**
     * Used by createFromParcel and by createInstance for type 43729; it sets the same defaults as
     * PhoneSurveyRender(boolean) with isPresent true.
     */
    public PhoneSurveyRender() {
        this.isPresent = true;
        this.maxPrice = 0.0d;
        this.taskTypeId = 0;
        this.unVerifyReason = new OptionRender(false, 0);
        this.tutorial = "";
        this.poiName = "";
        this.termList = new String[0];
        this.poiTagGroups = new PoiTagGroup[0];
        this.category = "";
        this.taskId = 0;
        this.bizStatus = new OptionRender(false, 0);
        this.minPrice = 0.0d;
        this.phone = "";
        this.address = "";
    }

    /**
     * Reads keys until one is zero or negative, mapping each key to the same field as the parcel
     * format. Fields whose keys never appear keep their current values.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 8291:
                        this.address = decoder.i();
                        break;
                    case 8411:
                        this.tutorial = decoder.i();
                        break;
                    case 15102:
                        this.taskId = decoder.e();
                        break;
                    case 15157:
                        this.phone = decoder.i();
                        break;
                    case 33765:
                        this.poiName = decoder.i();
                        break;
                    case 37815:
                        this.minPrice = decoder.g();
                        break;
                    case 41192:
                        // Arrays go through the element type's DECODER, and the nested options
                        // below use OptionRender.DECODER.
                        this.poiTagGroups = decoder.c(PoiTagGroup.DECODER);
                        break;
                    case 49148:
                        this.category = decoder.i();
                        break;
                    case 52539:
                        this.maxPrice = decoder.g();
                        break;
                    case 54490:
                        this.unVerifyReason = decoder.a(OptionRender.DECODER);
                        break;
                    case 57361:
                        this.taskTypeId = decoder.e();
                        break;
                    case 60064:
                        this.termList = decoder.q();
                        break;
                    case 63901:
                        this.bizStatus = decoder.a(OptionRender.DECODER);
                        break;
                    default:
                        // Any key without a case is passed to decoder.k() instead of being
                        // assigned to a field.
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Builds a DPObject named "PhoneSurveyRender" with one entry per field. Each nested option is
     * added only when its isPresent is true and is null otherwise; poiTagGroups goes through
     * PoiTagGroup.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("PhoneSurveyRender").c().b("isPresent", this.isPresent).b("bizStatus", this.bizStatus.isPresent ? this.bizStatus.toDPObject() : null).b("unVerifyReason", this.unVerifyReason.isPresent ? this.unVerifyReason.toDPObject() : null).b("poiTagGroups", PoiTagGroup.toDPObjectArray(this.poiTagGroups)).b("category", this.category).b("poiName", this.poiName).b("phone", this.phone).b("address", this.address).a("termList", this.termList).b("tutorial", this.tutorial).b("maxPrice", this.maxPrice).b("minPrice", this.minPrice).b("taskTypeId", this.taskTypeId).b("taskId", this.taskId).a();
    }

    /**
     * Writes every field as a key followed by its value. A new field needs a key here and a
     * matching case in createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        // isPresent is written as 1 or 0 and read back by comparing with 1.
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(63901);
        dest.writeParcelable(this.bizStatus, flags);
        dest.writeInt(54490);
        dest.writeParcelable(this.unVerifyReason, flags);
        dest.writeInt(41192);
        dest.writeTypedArray(this.poiTagGroups, flags);
        dest.writeInt(49148);
        dest.writeString(this.category);
        dest.writeInt(33765);
        dest.writeString(this.poiName);
        dest.writeInt(15157);
        dest.writeString(this.phone);
        dest.writeInt(8291);
        dest.writeString(this.address);
        dest.writeInt(60064);
        dest.writeStringArray(this.termList);
        dest.writeInt(8411);
        dest.writeString(this.tutorial);
        dest.writeInt(52539);
        dest.writeDouble(this.maxPrice);
        dest.writeInt(37815);
        dest.writeDouble(this.minPrice);
        dest.writeInt(57361);
        dest.writeInt(this.taskTypeId);
        dest.writeInt(15102);
        dest.writeInt(this.taskId);
        // The -1 key must stay last, because it is the only thing that ends the loop in
        // createFromParcel.
        dest.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for null or empty input. Null entries stay null at their
     * index, so [r, null] gives [r.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(PhoneSurveyRender[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objArr[i] = array[i].toDPObject();
            } else {
                objArr[i] = null;
            }
        }
        return objArr;
    }
}
