/*
 * Holds one task assigned to a user: ids, name, type, price, creation and end times, and a nested
 * array of TaskTag. It converts the task between an Unarchiver stream, DPObject values and an
 * Android Parcel. decode and the Parcel path share a numeric tag per field. The TaskTag array is
 * handed to TaskTag's own DECODER, CREATOR and toDPObjectArray, so nested tags follow TaskTag's
 * format. UserTaskNonSubmit extends this class and reimplements every conversion for the parent's
 * fields as well as its own.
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

public class UserTask extends BasicModel {

    /**
     * The number 61416 yields a present task, and any other number yields one with isPresent false
     * and otherwise default fields.
     */
    public static final DecodingFactory<UserTask> DECODER = new DecodingFactory<UserTask>() {
        @Override
        public UserTask createInstance(int i) {
            return (i == 61416) ? new UserTask() : new UserTask(false);
        }

        @Override
        public UserTask[] createArray(int i) {
            return new UserTask[i];
        }
    };

    /**
     * Loops over keys until one is zero or negative, setting the field each known key names.
     * Unlisted keys go to k() so decoding carries on. UserTaskNonSubmit overrides this method
     * without calling it, so a field added here also needs a case there.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            if (i <= 0) {
                return;
            }
            switch (i) {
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
                    // The nested array is built by TaskTag.DECODER and replaces the default empty
                    // array entirely; it is not merged with it.
                    this.taskTags = unarchiver.c(TaskTag.DECODER);
                    break;
                case 2514: // taskType
                    this.taskType = unarchiver.e();
                    break;
                case 55972: // userTaskId
                    this.userTaskId = unarchiver.e();
                    break;
                default:
                    unarchiver.k();
                    break;

            }
        }
    }

    /**
     * Null or empty input gives null. Otherwise each non-null task is converted in place and null
     * slots stay null. A three-element input with a null in the middle gives a three-element
     * result with null in the middle.
     */
    public static DPObject[] toDPObjects(UserTask[] userTasks) {
        DPObject[] objs = null;
        if (userTasks != null && userTasks.length > 0) {
            objs = new DPObject[userTasks.length];
            int size = userTasks.length;
            for (int i = 0; i < size; i++) {
                if (userTasks[i] != null) {
                    objs[i] = userTasks[i].toDPObject();
                } else {
                    objs[i] = null;
                }
            }
        }
        return objs;
    }

    /**
     * Fields are stored under their names. The tag array is converted element by element through
     * TaskTag.toDPObjectArray. The subclass overrides this method and uses its own type name.
     */
    public DPObject toDPObject() {
        return new DPObject("UserTask")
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
                .a();
    }

    /**
     * taskTags starts as a zero-length array rather than null, so a task with no decoded tags
     * still passes an array to toDPObject and writeToParcel.
     */
    public UserTask() {
        this.isPresent = true;
        this.endTime = "";
        this.createTime = "";
        this.price = "";
        this.taskId = 0;
        this.taskName = "";
        this.taskTags = new TaskTag[0];
        this.taskType = 0;
        this.userTaskId = 0;
    }

    /**
     * Same defaults as the no-argument constructor except for the given isPresent. DECODER passes
     * false.
     */
    public UserTask(boolean isPresent) {
        this.isPresent = isPresent;
        this.endTime = "";
        this.createTime = "";
        this.price = "";
        this.taskId = 0;
        this.taskName = "";
        this.taskTags = new TaskTag[0];
        this.taskType = 0;
        this.userTaskId = 0;
    }

    public UserTask(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.endTime = "";
        this.createTime = "";
        this.price = "";
        this.taskId = 0;
        this.taskName = "";
        this.taskTags = new TaskTag[0];
        this.taskType = 0;
        this.userTaskId = 0;
    }

    public static final Parcelable.Creator<UserTask> CREATOR = new Parcelable.Creator<UserTask>() {

        @Override
        public UserTask createFromParcel(Parcel source) {
            // The no-argument constructor supplies the defaults, so any tag absent from the parcel
            // leaves that field unchanged, with isPresent true.
            UserTask task = new UserTask();
            while (true) {
                int i = source.readInt();
                // Matches the -1 that writeToParcel writes after the last field.
                if (i == -1) {
                    return task;
                }
                switch (i) {
                    case 2633: // isPresent
                        task.isPresent = source.readInt() == 1;
                        break;
                    case 51835: // endTime
                        task.endTime = source.readString();
                        break;
                    case 55413: // createTime
                        task.createTime = source.readString();
                        break;
                    case 46870: // price
                        task.price = source.readString();
                        break;
                    case 15102: // taskId
                        task.taskId = source.readInt();
                        break;
                    case 15930: // taskName
                        task.taskName = source.readString();
                        break;
                    case 29875: // taskTags
                        // Reads back the array written by writeTypedArray, building each element
                        // with TaskTag.CREATOR.
                        task.taskTags = source.createTypedArray(TaskTag.CREATOR);
                        break;
                    case 2514: // taskType
                        task.taskType = source.readInt();
                        break;
                    case 55972: // userTaskId
                        task.userTaskId = source.readInt();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public UserTask[] newArray(int size) {
            return new UserTask[size];
        }

    };

    /**
     * Writes tag and value pairs for all nine fields, then -1. Reading is keyed by tag, so the
     * order may change, but each tag's write and read calls must stay the same type.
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
        // The parcel flags received by this method are passed on unchanged to the nested TaskTag
        // elements.
        out.writeTypedArray(this.taskTags, i);

        out.writeInt(2514);
        out.writeInt(this.taskType);

        out.writeInt(55972);
        out.writeInt(this.userTaskId);

        out.writeInt(-1);
    }

    /*
     * endTime 任务的截止时间
     */
    @SerializedName("endTime")
    public String endTime;

    /*
     * createTime 任务创建时间
     */
    @SerializedName("createTime")
    public String createTime;

    /*
     * price 任务payrate
     */
    @SerializedName("price")
    public String price;

    /*
     * taskId 任务的id
     */
    @SerializedName("taskId")
    public int taskId;

    /*
     * taskName 拍单任务名称
     */
    @SerializedName("taskName")
    public String taskName;

    /*
     * taskTags 任务的tag列表
     */
    @SerializedName("taskTags")
    public TaskTag[] taskTags;

    /*
     * taskType 0-普通拍单 1-专享 2--批量拍单
     */
    @SerializedName("taskType")
    public int taskType;

    /*
     * userTaskId 用户的任务id
     */
    @SerializedName("userTaskId")
    public int userTaskId;

}
