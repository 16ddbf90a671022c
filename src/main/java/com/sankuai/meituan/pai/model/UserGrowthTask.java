/*
 * Models one growth task: an id and type, title and content text, a validity window held as
 * strings, a link with its description, a progress status, and arrays of reward and process
 * details. It is written to a Parcel by writeToParcel and rebuilt from one by CREATOR. decode
 * reads it from an Unarchiver, and toDPObject turns it into a DPObject. On both the parcel and
 * archive paths each field is identified by one numeric tag, and both readers have a case for
 * every tag the writer emits. The nested arrays are handled by SolutionDetail and
 * GrowthTaskProcess through their own CREATOR, DECODER and toDPObjectArray members.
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

public class UserGrowthTask extends BasicModel {

    /**
     * validStart and validEnd are plain strings that default to empty; nothing here parses or
     * compares them.
     */
    @SerializedName("validEnd")
    public String validEnd;
    @SerializedName("validStart")
    public String validStart;
    /**
     * Both detail arrays start as zero-length arrays rather than null.
     */
    @SerializedName("rewardDetail")
    public SolutionDetail[] rewardDetail;
    @SerializedName("processDetail")
    public GrowthTaskProcess[] processDetail;
    @SerializedName("schemaDesc")
    public String schemaDesc;
    @SerializedName("schemaUrl")
    public String schemaUrl;
    /**
     * progressStatus and taskType are ints that default to 0, and no values are checked here.
     */
    @SerializedName("progressStatus")
    public int progressStatus;
    @SerializedName("content")
    public String content;
    @SerializedName("title")
    public String title;
    @SerializedName("taskType")
    public int taskType;
    /**
     * Defaults to false and travels in a parcel as 1 or 0.
     */
    @SerializedName("isGradeTask")
    public boolean isGradeTask;
    /**
     * taskId is the only long field; it goes through writeLong and readLong, so it must never be
     * read from a parcel as an int.
     */
    @SerializedName("taskId")
    public long taskId;

    /**
     * Starts from the default constructor, so any field whose tag never appears keeps its empty or
     * zero default. The loop returns when it reads -1.
     */
    public static final Parcelable.Creator<UserGrowthTask> CREATOR = new Parcelable.Creator<UserGrowthTask>() {

        @Override
        public UserGrowthTask[] newArray(int size) {

            return new UserGrowthTask[size];
        }

        @Override
        public UserGrowthTask createFromParcel(Parcel source) {

            UserGrowthTask mObject = new UserGrowthTask();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return mObject;
                }
                switch (i) {
                    case  15102:
                        mObject.taskId = source.readLong();
                        break;
                    case  59033:
                        mObject.progressStatus = source.readInt();
                        break;
                    case  7527:
                        mObject.validStart = source.readString();
                        break;
                    case  26561:
                        // This tag must be followed by data from writeTypedArray; createTypedArray
                        // builds each element through GrowthTaskProcess.CREATOR.
                        mObject.processDetail = source.createTypedArray(GrowthTaskProcess.CREATOR);
                        break;
                    case  57071:
                        mObject.schemaUrl = source.readString();
                        break;
                    case  1143:
                        mObject.validEnd = source.readString();
                        break;
                    case  9420:
                        mObject.title = source.readString();
                        break;
                    case  3153:
                        // Any value other than 1, not only 0, reads as false.
                        mObject.isGradeTask = source.readInt() == 1;
                        break;
                    case  47371:
                        mObject.rewardDetail = source.createTypedArray(SolutionDetail.CREATOR);
                        break;
                    case  2514:
                        mObject.taskType = source.readInt();
                        break;
                    case  2633:
                        mObject.isPresent = source.readInt() == 1;
                        break;
                    case  2793:
                        mObject.schemaDesc = source.readString();
                        break;
                    case  3278:
                        mObject.content = source.readString();
                        break;
                }
            }
        }
    };

    /**
     * Creates arrays and single instances of this type for the archive layer.
     */
    public static final DecodingFactory<UserGrowthTask>  DECODER = new DecodingFactory<UserGrowthTask>() {

        @Override
        public UserGrowthTask[] createArray(int i) {

            return new UserGrowthTask[i];
        }

        @Override
        public UserGrowthTask createInstance(int i) {
            // Only 19703 gives an instance with isPresent true; every other argument gives
            // isPresent false with the same empty defaults.
            if (i == 19703) {
                return new UserGrowthTask();
            } else {
                return new UserGrowthTask(false);
            }
        }
    };

    /**
     * Converts element by element with toDPObject and keeps a null element as null in the same
     * slot. A null or zero-length input returns null rather than an empty array; for example, two
     * tasks give two DPObjects, while a zero-length array gives null.
     */
    public static DPObject[] toDPObjectArray(UserGrowthTask[] array) {

        if (array != null && array.length > 0) {
            DPObject[] objects = new DPObject[array.length];
            int i = 0;
            for (int length = array.length; i < length; i++) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
            return objects;
        }
        return null;
    }

    /**
     * Strings start as "", numbers as 0, arrays as zero length and isPresent as true, so code
     * reading an undecoded instance finds no null fields.
     */
    public UserGrowthTask() {
        isPresent = true;
        validEnd = "";
        validStart = "";
        rewardDetail = new SolutionDetail[0];
        processDetail = new GrowthTaskProcess[0];
        schemaDesc = "";
        schemaUrl = "";
        progressStatus = 0;
        content = "";
        title = "";
        taskType = 0;
        isGradeTask = false;
        taskId = 0;
    }

    public UserGrowthTask(boolean isPresent) {
        this.isPresent = isPresent;
        validEnd = "";
        validStart = "";
        rewardDetail = new SolutionDetail[0];
        processDetail = new GrowthTaskProcess[0];
        schemaDesc = "";
        schemaUrl = "";
        progressStatus = 0;
        content = "";
        title = "";
        taskType = 0;
        isGradeTask = false;
        taskId = 0;
    }

    /**
     * Builds the same state as the one-argument constructor.
     */
    public UserGrowthTask(boolean isPresent, int i) {
        this.isPresent = isPresent;
        validEnd = "";
        validStart = "";
        rewardDetail = new SolutionDetail[0];
        processDetail = new GrowthTaskProcess[0];
        schemaDesc = "";
        schemaUrl = "";
        progressStatus = 0;
        content = "";
        title = "";
        taskType = 0;
        isGradeTask = false;
        taskId = 0;
    }

    /**
     * Loops until the next tag read is zero or negative, and each recognized tag replaces one
     * field. For example, a stream carrying only taskId and title leaves every other field at its
     * constructor default.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {

        while (true) {
            int i = unarchiver.l();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case  15102:
                    taskId = unarchiver.f();
                    break;
                case  59033:
                    progressStatus = unarchiver.e();
                    break;
                case  7527:
                    validStart = unarchiver.i();
                    break;
                case  26561:
                    // The nested element types are built through each element class's DECODER.
                    processDetail = unarchiver.c(GrowthTaskProcess.DECODER);
                    break;
                case  57071:
                    schemaUrl = unarchiver.i();
                    break;
                case  1143:
                    validEnd = unarchiver.i();
                    break;
                case  9420:
                    title = unarchiver.i();
                    break;
                case  3153:
                    isGradeTask = unarchiver.d();
                    break;
                case  47371:
                    rewardDetail = unarchiver.c(SolutionDetail.DECODER);
                    break;
                case  2514:
                    taskType = unarchiver.e();
                    break;
                case  2633:
                    isPresent = unarchiver.d();
                    break;
                case  2793:
                    schemaDesc = unarchiver.i();
                    break;
                case  3278:
                    content = unarchiver.i();
                    break;
                // Unlike the loop in CREATOR, this loop has a branch for tags it does not list.
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    /**
     * Stores every field under a key equal to its field name. The two arrays are first converted
     * with the element classes' toDPObjectArray, and taskId, a long, goes through a different
     * builder call from the other fields.
     */
    public DPObject toDPObject() {

        return new DPObject("UserGrowthTask")
                .c()
                .b("isPresent", isPresent)
                .b("validEnd", validEnd)
                .b("validStart", validStart)
                .b("rewardDetail", SolutionDetail.toDPObjectArray(rewardDetail))
                .b("processDetail", GrowthTaskProcess.toDPObjectArray(processDetail))
                .b("schemaDesc", schemaDesc)
                .b("schemaUrl", schemaUrl)
                .b("progressStatus", progressStatus)
                .b("content", content)
                .b("title", title)
                .b("taskType", taskType)
                .b("isGradeTask", isGradeTask)
                .d("taskId", taskId)
                .a();
    }

    /**
     * Writes thirteen tag/value pairs and then -1. The order differs from the case order in
     * CREATOR and decode, which is harmless because both read by tag rather than by position.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(1143);
        out.writeString(validEnd);
        out.writeInt(7527);
        out.writeString(validStart);
        out.writeInt(47371);
        out.writeTypedArray(rewardDetail, flags);
        out.writeInt(26561);
        out.writeTypedArray(processDetail, flags);
        out.writeInt(2793);
        out.writeString(schemaDesc);
        out.writeInt(57071);
        out.writeString(schemaUrl);
        out.writeInt(59033);
        out.writeInt(progressStatus);
        out.writeInt(3278);
        out.writeString(content);
        out.writeInt(9420);
        out.writeString(title);
        out.writeInt(2514);
        out.writeInt(taskType);
        out.writeInt(3153);
        out.writeInt(isGradeTask ? 1 : 0);
        out.writeInt(15102);
        out.writeLong(taskId);
        // This -1 marker is what ends the read loop in CREATOR.
        out.writeInt(-1);
    }
}
