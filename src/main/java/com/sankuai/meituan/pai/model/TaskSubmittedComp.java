/*
 * Holds one submitted task component: the component settings set from the parent CompsRender, plus
 * the audit outcome (auditStatus, statusReason) and the submitted values (submitData) declared
 * here. It shares one scheme of field tags across three paths. createFromParcel reads from a
 * Parcel, and decode reads from an Unarchiver; both map the same 28 tag numbers to the same
 * fields, and writeToParcel emits those 28 tags. toDPObject builds a DPObject whose keys are the
 * field names. Nested arrays of Options, FlagOption and CompSubmitData go through each element
 * type's own CREATOR, DECODER or toDPObjectArray. Adding a field means giving it one tag number
 * and using it in createFromParcel, decode and writeToParcel alike.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class TaskSubmittedComp extends CompsRender {
    /**
     * Only type 44079 yields a present instance. Every other type yields the same defaults with
     * isPresent false, which marks the object as a placeholder rather than received data.
     */
    public static final DecodingFactory<TaskSubmittedComp> DECODER = new DecodingFactory<TaskSubmittedComp>() {
        public TaskSubmittedComp[] createArray(int size) {
            return new TaskSubmittedComp[size];
        }

        public TaskSubmittedComp createInstance(int type) {
            return type == 44079 ? new TaskSubmittedComp() : new TaskSubmittedComp(false);
        }
    };
    public static final Parcelable.Creator<TaskSubmittedComp> CREATOR = new Parcelable.Creator<TaskSubmittedComp>() {
        // Loops over tag/value pairs until the -1 tag, starting from default values so that absent
        // tags keep defaults. Because a value has no length prefix, reading a tag without
        // consuming its value would misalign every later tag.
        public TaskSubmittedComp createFromParcel(Parcel parcel) {
            TaskSubmittedComp obj = new TaskSubmittedComp();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                boolean flag;
                switch (i) {
                    case 949:
                        obj.txtCount = parcel.readInt();
                        break;
                    case 2633:
                        // Any stored int other than 1 reads as false, and writeToParcel writes
                        // only 1 or 0.
                        if (parcel.readInt() == 1) {
                            flag = true;
                        } else {
                            flag = false;
                        }
                        obj.isPresent = flag;
                        break;
                    case 6721:
                        obj.descInfo = parcel.readString();
                        break;
                    case 9420:
                        obj.title = parcel.readString();
                        break;
                    case 13080:
                        // Typed arrays read their element count and then the elements through the
                        // element CREATOR, mirroring writeTypedArray in writeToParcel.
                        obj.options = parcel.createTypedArray(Options.CREATOR);
                        break;
                    case 13248:
                        obj.takePicLabel = parcel.readString();
                        break;
                    case 15600:
                        obj.demoUrl = parcel.readString();
                        break;
                    case 17492:
                        obj.taskCompId = parcel.readInt();
                        break;
                    case 17603:
                        obj.bizType = parcel.readInt();
                        break;
                    case 21254:
                        obj.defaultValue = parcel.readString();
                        break;
                    case 21452:
                        obj.submitData = parcel.createTypedArray(CompSubmitData.CREATOR);
                        break;
                    case 23027:
                        obj.flagOptions = parcel.createTypedArray(FlagOption.CREATOR);
                        break;
                    case 27283:
                        obj.statusReason = parcel.readString();
                        break;
                    case 27853:
                        obj.maxCount = parcel.readInt();
                        break;
                    case 30955:
                        obj.label = parcel.readString();
                        break;
                    case 31270:
                        obj.txtLabel = parcel.readString();
                        break;
                    case 37020:
                        obj.localPicLabel = parcel.readString();
                        break;
                    case 40885:
                        obj.compId = parcel.readInt();
                        break;
                    case 41485:
                        obj.compName = parcel.readString();
                        break;
                    case 42715:
                        obj.placeholder = parcel.readString();
                        break;
                    case 44953:
                        obj.correctable = parcel.readInt() == 1;
                        break;
                    case 45098:
                        obj.optional = parcel.readInt() == 1;
                        break;
                    case 48542:
                        // The two prices are the only double fields and must be read with
                        // readDouble to stay aligned with writeDouble.
                        obj.price1 = parcel.readDouble();
                        break;
                    case 48543:
                        obj.price2 = parcel.readDouble();
                        break;
                    case 53366:
                        obj.compKey = parcel.readString();
                        break;
                    case 58745:
                        obj.auditStatus = parcel.readInt();
                        break;
                    case 60419:
                        flag = parcel.readInt() == 1;
                        obj.checkDistance = flag;
                        break;
                    case 63351:
                        obj.flagLabel = parcel.readString();
                        break;
                    default:
                        break;
                }
            }
        }

        public TaskSubmittedComp[] newArray(int size) {
            return new TaskSubmittedComp[size];
        }
    };
    @SerializedName("auditStatus")
    public int auditStatus;
    @SerializedName("statusReason")
    public String statusReason;
    @SerializedName("submitData")
    public CompSubmitData[] submitData;

    /**
     * All three constructors set the same defaults and differ only in isPresent. Strings start
     * empty and arrays start as zero-length arrays instead of null, so writeTypedArray and
     * toDPObject receive an array even when nothing was decoded. txtCount starts at 1 while every
     * other number starts at 0.
     */
    public TaskSubmittedComp(boolean isReady) {
        this.isPresent = isReady;
        this.compId = 0;
        this.price2 = 0.0d;
        this.price1 = 0.0d;
        this.optional = false;
        this.compName = "";
        this.compKey = "";
        this.taskCompId = 0;
        this.correctable = false;
        this.maxCount = 0;
        this.placeholder = "";
        this.checkDistance = false;
        this.txtCount = 1;
        this.txtLabel = "";
        this.bizType = 0;
        this.defaultValue = "";
        this.options = new Options[0];
        this.label = "";
        this.demoUrl = "";
        this.flagOptions = new FlagOption[0];
        this.flagLabel = "";
        this.localPicLabel = "";
        this.takePicLabel = "";
        this.descInfo = "";
        this.title = "";
        this.submitData = new CompSubmitData[0];
        this.statusReason = "";
        this.auditStatus = 0;
    }

    /**
     * Used by the parcel reader and by DECODER for type 44079, so a freshly read object counts as
     * present until a 2633 tag says otherwise.
     */
    public TaskSubmittedComp() {
        this.isPresent = true;
        this.compId = 0;
        this.price2 = 0.0d;
        this.price1 = 0.0d;
        this.optional = false;
        this.compName = "";
        this.compKey = "";
        this.taskCompId = 0;
        this.correctable = false;
        this.maxCount = 0;
        this.placeholder = "";
        this.checkDistance = false;
        this.txtCount = 1;
        this.txtLabel = "";
        this.bizType = 0;
        this.defaultValue = "";
        this.options = new Options[0];
        this.label = "";
        this.demoUrl = "";
        this.flagOptions = new FlagOption[0];
        this.flagLabel = "";
        this.localPicLabel = "";
        this.takePicLabel = "";
        this.descInfo = "";
        this.title = "";
        this.submitData = new CompSubmitData[0];
        this.statusReason = "";
        this.auditStatus = 0;
    }

    /**
     * Sets the same defaults as the other constructors whatever version is passed; only isReady
     * changes the result.
     */
    public TaskSubmittedComp(boolean isReady, int version) {
        int i = version + 1;
        this.isPresent = isReady;
        this.compId = 0;
        this.price2 = 0.0d;
        this.price1 = 0.0d;
        this.optional = false;
        this.compName = "";
        this.compKey = "";
        this.taskCompId = 0;
        this.correctable = false;
        this.maxCount = 0;
        this.placeholder = "";
        this.checkDistance = false;
        this.txtCount = 1;
        this.txtLabel = "";
        this.bizType = 0;
        this.defaultValue = "";
        this.options = new Options[0];
        this.label = "";
        this.demoUrl = "";
        this.flagOptions = new FlagOption[0];
        this.flagLabel = "";
        this.localPicLabel = "";
        this.takePicLabel = "";
        this.descInfo = "";
        this.title = "";
        this.submitData = new CompSubmitData[0];
        this.statusReason = "";
        this.auditStatus = 0;
    }

    /**
     * A null or empty input gives null rather than an empty array. Null entries are kept as null
     * at the same position; for example, an input of three elements with the middle one null gives
     * {obj, null, obj}.
     */
    public static DPObject[] toDPObjectArray(TaskSubmittedComp[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objects[i] = array[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    /**
     * Reads ints until one is zero or below, and each positive value selects the field it fills.
     * The case set matches createFromParcel tag for tag, so a field added to one reader must be
     * added to the other. Values with no case go to the default branch. Fields the stream leaves
     * out keep their constructor defaults.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.l();
            if (i > 0) {
                switch (i) {
                    case 949:
                        this.txtCount = decoder.e();
                        break;
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 6721:
                        this.descInfo = decoder.i();
                        break;
                    case 9420:
                        this.title = decoder.i();
                        break;
                    case 13080:
                        // Arrays are decoded element by element through each element type's
                        // DECODER, whose createInstance chooses between a present object and a
                        // placeholder.
                        this.options = decoder.c(Options.DECODER);
                        break;
                    case 13248:
                        this.takePicLabel = decoder.i();
                        break;
                    case 15600:
                        this.demoUrl = decoder.i();
                        break;
                    case 17492:
                        this.taskCompId = decoder.e();
                        break;
                    case 17603:
                        this.bizType = decoder.e();
                        break;
                    case 21254:
                        this.defaultValue = decoder.i();
                        break;
                    case 21452:
                        this.submitData = decoder.c(CompSubmitData.DECODER);
                        break;
                    case 23027:
                        this.flagOptions = decoder.c(FlagOption.DECODER);
                        break;
                    case 27283:
                        this.statusReason = decoder.i();
                        break;
                    case 27853:
                        this.maxCount = decoder.e();
                        break;
                    case 30955:
                        this.label = decoder.i();
                        break;
                    case 31270:
                        this.txtLabel = decoder.i();
                        break;
                    case 37020:
                        this.localPicLabel = decoder.i();
                        break;
                    case 40885:
                        this.compId = decoder.e();
                        break;
                    case 41485:
                        this.compName = decoder.i();
                        break;
                    case 42715:
                        this.placeholder = decoder.i();
                        break;
                    case 44953:
                        this.correctable = decoder.d();
                        break;
                    case 45098:
                        this.optional = decoder.d();
                        break;
                    case 48542:
                        this.price1 = decoder.g();
                        break;
                    case 48543:
                        this.price2 = decoder.g();
                        break;
                    case 53366:
                        this.compKey = decoder.i();
                        break;
                    case 58745:
                        this.auditStatus = decoder.e();
                        break;
                    case 60419:
                        this.checkDistance = decoder.d();
                        break;
                    case 63351:
                        this.flagLabel = decoder.i();
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // Keys are the field names, in declaration order of the defaults. The three arrays are
        // converted by their element types' toDPObjectArray rather than stored as raw arrays.
        return new DPObject("TaskSubmittedComp").c().b("isPresent", this.isPresent).b("compId", this.compId).b("price2", this.price2).b("price1", this.price1).b("optional", this.optional).b("compName", this.compName).b("compKey", this.compKey).b("taskCompId", this.taskCompId).b("correctable", this.correctable).b("maxCount", this.maxCount).b("placeholder", this.placeholder).b("checkDistance", this.checkDistance).b("txtCount", this.txtCount).b("txtLabel", this.txtLabel).b("bizType", this.bizType).b("defaultValue", this.defaultValue).b("options", Options.toDPObjectArray(this.options)).b("label", this.label).b("demoUrl", this.demoUrl).b("flagOptions", FlagOption.toDPObjectArray(this.flagOptions)).b("flagLabel", this.flagLabel).b("localPicLabel", this.localPicLabel).b("takePicLabel", this.takePicLabel).b("descInfo", this.descInfo).b("title", this.title).b("submitData", CompSubmitData.toDPObjectArray(this.submitData)).b("statusReason", this.statusReason).b("auditStatus", this.auditStatus).a();
    }

    /**
     * Writes all 28 tag/value pairs in a fixed order, which the reader does not depend on because
     * it dispatches by tag. Booleans are written as 1 or 0 to match the == 1 checks on reading.
     * The closing -1 is what ends createFromParcel's loop.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(40885);
        out.writeInt(this.compId);
        out.writeInt(48543);
        out.writeDouble(this.price2);
        out.writeInt(48542);
        out.writeDouble(this.price1);
        out.writeInt(45098);
        out.writeInt(this.optional ? 1 : 0);
        out.writeInt(41485);
        out.writeString(this.compName);
        out.writeInt(53366);
        out.writeString(this.compKey);
        out.writeInt(17492);
        out.writeInt(this.taskCompId);
        out.writeInt(44953);
        out.writeInt(this.correctable ? 1 : 0);
        out.writeInt(27853);
        out.writeInt(this.maxCount);
        out.writeInt(42715);
        out.writeString(this.placeholder);
        out.writeInt(60419);
        out.writeInt(this.checkDistance ? 1 : 0);
        out.writeInt(949);
        out.writeInt(this.txtCount);
        out.writeInt(31270);
        out.writeString(this.txtLabel);
        out.writeInt(17603);
        out.writeInt(this.bizType);
        out.writeInt(21254);
        out.writeString(this.defaultValue);
        out.writeInt(13080);
        out.writeTypedArray(this.options, flags);
        out.writeInt(30955);
        out.writeString(this.label);
        out.writeInt(15600);
        out.writeString(this.demoUrl);
        out.writeInt(23027);
        out.writeTypedArray(this.flagOptions, flags);
        out.writeInt(63351);
        out.writeString(this.flagLabel);
        out.writeInt(37020);
        out.writeString(this.localPicLabel);
        out.writeInt(13248);
        out.writeString(this.takePicLabel);
        out.writeInt(6721);
        out.writeString(this.descInfo);
        out.writeInt(9420);
        out.writeString(this.title);
        out.writeInt(21452);
        out.writeTypedArray(this.submitData, flags);
        out.writeInt(27283);
        out.writeString(this.statusReason);
        out.writeInt(58745);
        out.writeInt(this.auditStatus);
        out.writeInt(-1);
    }
}
