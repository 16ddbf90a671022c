/*
 * Extends a user task with a long place id, a text field, two nested arrays (LocalPhoto and
 * CompTemp) and an integer pending status. decode, toDPObject, CREATOR and writeToParcel each
 * handle the ten inherited fields themselves instead of delegating to UserTask, then add the five
 * new ones. This class declares its own static DECODER and CREATOR. Each of these hides the parent
 * field of the same name, so code must reference this class's factory to get instances of this
 * type. Every conversion path shares the same numeric tags, including the parent's.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class UserTaskNonSubmit extends UserTask {
    /**
     * The number 35260 yields an instance with isPresent true. Any other number yields one with
     * isPresent false, and all other fields take the defaults set by the constructors below.
     */
    public static final DecodingFactory<UserTaskNonSubmit> DECODER = new DecodingFactory<UserTaskNonSubmit>() {
        @Override
        public UserTaskNonSubmit createInstance(int i) {
            return (i == 35260) ? new UserTaskNonSubmit() : new UserTaskNonSubmit(false);
        }

        @Override
        public UserTaskNonSubmit[] createArray(int i) {
            return new UserTaskNonSubmit[i];
        }
    };

    /**
     * Same rules as the parent's version: null or empty input gives null, and null elements stay
     * null. Each element goes through this class's toDPObject, so the output carries all fourteen
     * fields under the UserTaskNonSubmit type name.
     */
    public static DPObject[] toDPObjects(UserTaskNonSubmit[] userTaskNonSubmits) {
        DPObject[] objs = null;
        if (userTaskNonSubmits != null && userTaskNonSubmits.length > 0) {
            objs = new DPObject[userTaskNonSubmits.length];
            int size = userTaskNonSubmits.length;
            for (int i = 0; i < size; i++) {
                if (userTaskNonSubmits[i] != null) {
                    objs[i] = userTaskNonSubmits[i].toDPObject();
                } else {
                    objs[i] = null;
                }
            }
        }
        return objs;
    }

    /**
     * Replaces the parent's decode without calling it. The ten inherited keys are repeated here
     * alongside five new ones. Decoding ends at the first key of zero or less. Keys not listed go
     * to k(), and a key seen twice keeps its last value.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 606: // compTemps
                    this.compTemps = unarchiver.c(CompTemp.DECODER);
                    break;
                case 2633: // isPresent
                    this.isPresent = unarchiver.d();
                    break;
                case 51835: // endTime
                    this.endTime = unarchiver.i();
                    break;
                case 55413: // createTime
                    this.createTime = unarchiver.i();
                    break;
                case 46870: // price
                    this.price = unarchiver.i();
                    break;
                case 15102: // taskId
                    this.taskId = unarchiver.e();
                    break;
                case 15930: // taskName
                    this.taskName = unarchiver.i();
                    break;
                case 29875: // taskTags
                    this.taskTags = unarchiver.c(TaskTag.DECODER);
                    break;
                case 2514: // taskType
                    this.taskType = unarchiver.e();
                    break;
                case 55972: // userTaskId
                    this.userTaskId = unarchiver.e();
                    break;
                case 39961: // poiIdLong
                    // poiIdLong is the only long field. Its value comes from f() where the others
                    // use e() or i(), and its Parcel form uses writeLong and readLong.
                    this.poiIdLong = unarchiver.f();
                    break;
                case 149: // rawPoiTemps
                    // The array named rawPoiTemps is decoded with LocalPhoto.DECODER, not a
                    // decoder named after the field.
                    this.rawPoiTemps = unarchiver.c(LocalPhoto.DECODER);
                    break;
                case 43535: // pedingStatus
                    this.pedingStatus = unarchiver.e();
                    break;
                case 51900: // fields
                    this.fields = unarchiver.i();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    /**
     * Lists the nine inherited fields and then five of its own, fourteen in all. The two nested
     * arrays are converted by LocalPhoto.toDPObjectArray and CompTemp.toDPObjectArray.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("UserTaskNonSubmit")
                .d()
                .b("isPresent", this.isPresent)
                .b("endTime", this.endTime)
                .b("createTime", this.createTime)
                .b("price", this.price)
                .b("taskId", this.taskId)
                .b("taskName", this.taskName)
                .b("taskTags", TaskTag.toDPObjectArray(this.taskTags))
                .b("taskType", this.taskType)
                .b("userTaskId", this.userTaskId)
                .d("poiIdLong", this.poiIdLong)
                .b("fields", this.fields)
                .b("rawPoiTemps", LocalPhoto.toDPObjectArray(this.rawPoiTemps))
                .b("compTemps", CompTemp.toDPObjectArray(this.compTemps))
                .b("pedingStatus", this.pedingStatus)
                .a();
    }

    /**
     * Java first runs UserTask's no-argument constructor implicitly. That sets the inherited
     * fields, which are then set again here to the same values. The new arrays start empty rather
     * than null.
     */
    public UserTaskNonSubmit() {
        this.isPresent = true;
        this.endTime = "";
        this.createTime = "";
        this.price = "";
        this.taskId = 0;
        this.taskName = "";
        this.taskTags = new TaskTag[0];
        this.taskType = 0;
        this.userTaskId = 0;
        this.poiIdLong = 0L;
        this.fields = "";
        this.rawPoiTemps = new LocalPhoto[0];
        this.compTemps = new CompTemp[0];
        this.pedingStatus = 0;
    }


    /**
     * The implicit super() call sets isPresent true, and this constructor then overwrites it. For
     * example, new UserTaskNonSubmit(false) ends with isPresent false.
     */
    public UserTaskNonSubmit(boolean isPresent) {
        this.isPresent = isPresent;
        this.endTime = "";
        this.createTime = "";
        this.price = "";
        this.taskId = 0;
        this.taskName = "";
        this.taskTags = new TaskTag[0];
        this.taskType = 0;
        this.userTaskId = 0;
        this.poiIdLong = 0;
        this.fields = "";
        this.rawPoiTemps = new LocalPhoto[0];
        this.compTemps = new CompTemp[0];
        this.pedingStatus = 0;
    }

    public UserTaskNonSubmit(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.endTime = "";
        this.createTime = "";
        this.price = "";
        this.taskId = 0;
        this.taskName = "";
        this.taskTags = new TaskTag[0];
        this.taskType = 0;
        this.userTaskId = 0;
        this.poiIdLong = 0L;
        this.fields = "";
        this.rawPoiTemps = new LocalPhoto[0];
        this.compTemps = new CompTemp[0];
        this.pedingStatus = 0;
    }

    public static final Parcelable.Creator<UserTaskNonSubmit> CREATOR = new Parcelable.Creator<UserTaskNonSubmit>() {
        @Override
        public UserTaskNonSubmit createFromParcel(Parcel source) {
            // Begins from the no-argument constructor, so tags absent from the parcel leave
            // defaults in place. The cases are listed in a different order from writeToParcel,
            // which is harmless because each is matched by tag.
            UserTaskNonSubmit submit = new UserTaskNonSubmit();
            while (true) {
                int i = source.readInt();
                // -1 ends reading; writeToParcel always appends it after the fifteenth field.
                if (i == -1) {
                    return submit;
                }
                switch (i) {
                    case 606: // compTemps
                        submit.compTemps = source.createTypedArray(CompTemp.CREATOR);
                        break;
                    case 2633: // isPresent
                        submit.isPresent = source.readInt() == 1;
                        break;
                    case 15930: // taskName
                        submit.taskName = source.readString();
                        break;
                    case 46870: // price
                        submit.price = source.readString();
                        break;
                    case 51900: // fields
                        submit.fields = source.readString();
                        break;
                    case 2514: // taskType
                        submit.taskType = source.readInt();
                        break;
                    case 55972: // userTaskId
                        submit.userTaskId = source.readInt();
                        break;
                    case 39961: // poiIdLong
                        submit.poiIdLong = source.readLong();
                        break;
                    case 149: // rawPoiTemps
                        // Rebuilds the array written by writeTypedArray using LocalPhoto.CREATOR.
                        // The compTemps case does the same with CompTemp.CREATOR.
                        submit.rawPoiTemps = source.createTypedArray(LocalPhoto.CREATOR);
                        break;
                    case 43535: // pedingStatus
                        submit.pedingStatus = source.readInt();
                        break;
                    case 51835: // endTime
                        submit.endTime = source.readString();
                        break;
                    case 55413: // createTime
                        submit.createTime = source.readString();
                        break;
                    case 15102: // taskId
                        submit.taskId = source.readInt();
                        break;
                    case 29875: // taskTags
                        submit.taskTags = source.createTypedArray(TaskTag.CREATOR);
                        break;
                    default:
                        break;

                }
            }
        }

        @Override
        public UserTaskNonSubmit[] newArray(int size) {
            return new UserTaskNonSubmit[size];
        }
    };

    /**
     * Does not call super.writeToParcel. Every inherited field is written here with the same tags
     * and value types the parent uses, followed by the new fields and the -1 marker. A field added
     * to UserTask must also be added here, and matched in this class's CREATOR, or it is lost on a
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {

        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);

        out.writeInt(51835);
        out.writeString(this.endTime);

        out.writeInt(55413);
        out.writeString(this.createTime);

        out.writeInt(46870);
        out.writeString(this.price);

        out.writeInt(15102);
        out.writeInt(this.taskId);

        out.writeInt(15930);
        out.writeString(this.taskName);

        out.writeInt(29875);
        out.writeTypedArray(this.taskTags, i);

        out.writeInt(2514);
        out.writeInt(this.taskType);

        out.writeInt(55972);
        out.writeInt(this.userTaskId);

        out.writeInt(39961);
        out.writeLong(this.poiIdLong);

        out.writeInt(51900);
        out.writeString(this.fields);

        out.writeInt(149);
        // The incoming flags are passed through to each LocalPhoto element; the compTemps array
        // below receives the same flags.
        out.writeTypedArray(this.rawPoiTemps, i);

        out.writeInt(606);
        out.writeTypedArray(this.compTemps, i);

        out.writeInt(43535);
        out.writeInt(this.pedingStatus);

        out.writeInt(-1);
    }

    /*
     * poiIdLong poi id
     */
    @SerializedName("poiIdLong")
    public long poiIdLong;

    /*
     * fields payRate字段
     */
    @SerializedName("fields")
    public String fields;

    /*
     * rawPoiTemps 待审核的masterct
     */
    @SerializedName("rawPoiTemps")
    public LocalPhoto[] rawPoiTemps;

    /*
     * compTemps 待冲突合并的slavepoi
     */
    @SerializedName("compTemps")
    public CompTemp[] compTemps;

    /*
     * pedingStatus 是否是pending状态
     */
    @SerializedName("pedingStatus")
    public int pedingStatus;

}
