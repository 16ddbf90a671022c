/*
 * Holds a set of component values: a component id and name, a type code, text, option and content
 * values, accuracy, two int coordinates, and a photo hash and path, plus the inherited isPresent
 * flag. The same twelve values travel through four routes: Gson keys equal to the field names, a
 * Parcel of tagged pairs ended by -1, an Unarchiver stream read by decode, and toDPObject. The
 * Parcel writer and reader, and decode, all share one tag number per field. Every constructor sets
 * strings to empty and ints to 0, so anything absent from input stays at those defaults.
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

public class CompTemp extends BasicModel {
    /**
     * Decoding factory. Type 19383 gives an instance with isPresent true, and any other type gives
     * isPresent false with the same empty defaults.
     */
    public static final DecodingFactory<CompTemp> DECODER = new DecodingFactory<CompTemp>() {
        public CompTemp[] createArray(int size) {
            return new CompTemp[size];
        }

        public CompTemp createInstance(int type) {
            if (type == 19383) {
                return new CompTemp();
            } else {
                return new CompTemp(false);
            }
        }
    };
    /**
     * Reads tag and value pairs into a default instance until it meets -1. For example, the ints
     * 17492, 7, -1 give taskCompId 7 with every other field at its default. A tag repeated later
     * overwrites the earlier value. A tag missing from this switch would leave its value to be
     * read as the next tag, so each tag in writeToParcel needs a case here.
     */
    public static final Parcelable.Creator<CompTemp> CREATOR = new Parcelable.Creator<CompTemp>() {
        public CompTemp[] newArray(int size) {
            return new CompTemp[size];
        }

        public CompTemp createFromParcel(Parcel in) {
            CompTemp obj = new CompTemp();
            for (; ; ) {
                int i = in.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        // Only 1 decodes as true, and any other int, including 0, decodes as
                        // false.
                        obj.isPresent = in.readInt() == 1 ? true : false;
                        break;
                    case 19502:
                        obj.txtValue = in.readString();
                        break;
                    case 62439:
                        obj.optionValue = in.readInt();
                        break;
                    case 20179:
                        obj.compType = in.readInt();
                        break;
                    case 38877:
                        obj.value = in.readString();
                        break;
                    case 14345:
                        obj.accuracy = in.readInt();
                        break;
                    case 1607:
                        obj.latitude = in.readInt();
                        break;
                    case 415:
                        obj.longitude = in.readInt();
                        break;
                    case 50959:
                        obj.photoHash = in.readString();
                        break;
                    case 24581:
                        obj.photoPath = in.readString();
                        break;
                    case 41485:
                        obj.compName = in.readString();
                        break;
                    case 17492:
                        obj.taskCompId = in.readInt();
                        break;
                }
            }
        }
    };
    /**
     * Declared first, but written last in writeToParcel and toDPObject. Order only matters for
     * those two outputs, never for reading, which is keyed by tag.
     */
    @SerializedName("taskCompId")
    public int taskCompId;
    /**
     * 组件名称
     */
    @SerializedName("compName")
    public String compName;
    @SerializedName("txtValue")
    public String txtValue;
    /**
     * 选项id
     */
    @SerializedName("optionValue")
    public int optionValue;
    /**
     * 元素类型
     */
    @SerializedName("compType")
    public int compType;
    /**
     * 内容值
     */
    @SerializedName("value")
    public String value;
    /**
     * 精度
     */
    @SerializedName("accuracy")
    public int accuracy;
    /**
     * 纬度
     */
    @SerializedName("latitude")
    public int latitude;
    /**
     * 经度
     */
    @SerializedName("longitude")
    public int longitude;
    /**
     * 照片HASH值
     */
    @SerializedName("photoHash")
    public String photoHash;
    /**
     * 照片存储路径
     */
    @SerializedName("photoPath")
    public String photoPath;

    /**
     * All strings start empty and all ints start at 0, so an instance decoded from partial input
     * still has non-null strings unless null was read in.
     */
    public CompTemp() {
        this.isPresent = true;
        this.txtValue = "";
        this.optionValue = 0;
        this.compType = 0;
        this.value = "";
        this.accuracy = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.photoHash = "";
        this.photoPath = "";
        this.compName = "";
        this.taskCompId = 0;
    }

    /**
     * Same defaults as the no-argument constructor, with isPresent taken from the caller.
     */
    public CompTemp(boolean isPresent, int versionCode) {
        this.isPresent = isPresent;
        this.txtValue = "";
        this.optionValue = 0;
        this.compType = 0;
        this.value = "";
        this.accuracy = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.photoHash = "";
        this.photoPath = "";
        this.compName = "";
        this.taskCompId = 0;
    }

    public CompTemp(boolean isPresent) {
        this.isPresent = isPresent;
        this.txtValue = "";
        this.optionValue = 0;
        this.compType = 0;
        this.value = "";
        this.accuracy = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.photoHash = "";
        this.photoPath = "";
        this.compName = "";
        this.taskCompId = 0;
    }

    /**
     * Produces an array of the same length with nulls kept in place. A null or empty input returns
     * null, so callers cannot count on getting an array back.
     */
    public static DPObject[] toDPObjectArray(CompTemp[] array) {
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
     * Stops when decoder.l() returns zero or less. Values with no case are passed to decoder.k()
     * and reading goes on. Each int field here uses decoder.e() and each string field decoder.i(),
     * and a new field must get a case with the matching call to be read at all.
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
                case 19502:
                    this.txtValue = decoder.i();
                    break;
                case 62439:
                    this.optionValue = decoder.e();
                    break;
                case 20179:
                    this.compType = decoder.e();
                    break;
                case 38877:
                    this.value = decoder.i();
                    break;
                case 14345:
                    this.accuracy = decoder.e();
                    break;
                case 1607:
                    this.latitude = decoder.e();
                    break;
                case 415:
                    this.longitude = decoder.e();
                    break;
                case 50959:
                    this.photoHash = decoder.i();
                    break;
                case 24581:
                    this.photoPath = decoder.i();
                    break;
                case 41485:
                    this.compName = decoder.i();
                    break;
                case 17492:
                    this.taskCompId = decoder.e();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Uses "CompTemp" as the object name and passes all twelve values under keys that match the
     * Gson names, in the same order as writeToParcel.
     */
    public DPObject toDPObject() {
        return new DPObject("CompTemp").c().b("isPresent", isPresent).b("txtValue", txtValue).b("optionValue", optionValue).b("compType", compType).b("value", value).b("accuracy", accuracy).b("latitude", latitude).b("longitude", longitude).b("photoHash", photoHash).b("photoPath", photoPath).b("compName", compName).b("taskCompId", taskCompId).a();
    }

    /**
     * Emits twelve tag and value pairs and then -1. Adding a field means adding a tag here, a
     * matching case in CREATOR and in decode, and a key in toDPObject, or that field is lost in
     * transit.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(19502);
        out.writeString(this.txtValue);
        out.writeInt(62439);
        out.writeInt(this.optionValue);
        out.writeInt(20179);
        out.writeInt(this.compType);
        out.writeInt(38877);
        out.writeString(this.value);
        out.writeInt(14345);
        out.writeInt(this.accuracy);
        out.writeInt(1607);
        out.writeInt(this.latitude);
        out.writeInt(415);
        out.writeInt(this.longitude);
        out.writeInt(50959);
        out.writeString(this.photoHash);
        out.writeInt(24581);
        out.writeString(this.photoPath);
        out.writeInt(41485);
        out.writeString(this.compName);
        out.writeInt(17492);
        out.writeInt(this.taskCompId);
        out.writeInt(-1);
    }
}
