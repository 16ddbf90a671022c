/*
 * Page of Task entries with a total count and a hasNext flag, moved through the tagged archive
 * (decode), a Parcel (writeToParcel and CREATOR) and a DPObject (toDPObject). The task array is
 * handled as a typed array: Task.CREATOR and Task.DECODER rebuild its elements, and
 * Task.toDPObjectArray converts them for the DPObject. All three constructors start with an empty,
 * non-null task array, a zero count and hasNext false.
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

public class TaskList extends BasicModel {
    public static final DecodingFactory<TaskList> DECODER = new DecodingFactory<TaskList>() {
        @Override
        public TaskList[] createArray(int i) {
            return new TaskList[i];
        }

        @Override
        public TaskList createInstance(int type) {
            // Only tag 39047 gives a present instance; any other tag gives an absent one.
            if (type == 39047) {
                return new TaskList();
            }
            return new TaskList(false);
        }
    };

    public static final Parcelable.Creator<TaskList> CREATOR = new Parcelable.Creator<TaskList>() {
        @Override
        public TaskList createFromParcel(Parcel source) {
            TaskList obj = new TaskList();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 9292:
                        obj.totalCount = source.readInt();
                        break;
                    case 40234:
                        // hasNext travels as an int, and only 1 reads as true.
                        obj.hasNext = source.readInt() == 1;
                        break;
                    case 59465:
                        // createTypedArray rebuilds each element through Task.CREATOR, pairing
                        // with writeTypedArray in writeToParcel.
                        obj.taskList = source.createTypedArray(Task.CREATOR);
                        break;
                }
            }
        }

        @Override
        public TaskList[] newArray(int size) {
            return new TaskList[size];
        }
    };

    @SerializedName("totalCount")
    public int totalCount;
    @SerializedName("hasNext")
    public boolean hasNext;
    @SerializedName("taskList")
    public Task[] taskList;

    public TaskList() {
        this.isPresent = true;
        this.totalCount = 0;
        this.hasNext = false;
        this.taskList = new Task[0];
    }

    public TaskList(boolean isPresent) {
        this.isPresent = isPresent;
        this.totalCount = 0;
        this.hasNext = false;
        this.taskList = new Task[0];
    }

    /**
     * flag does not change the result; the defaults match the other constructors.
     */
    public TaskList(boolean isPresent, int flag) {
        flag++;
        this.isPresent = isPresent;
        this.totalCount = 0;
        this.hasNext = false;
        this.taskList = new Task[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(9292);
        dest.writeInt(this.totalCount);

        dest.writeInt(40234);
        dest.writeInt(this.hasNext ? 1 : 0);

        dest.writeInt(59465);
        // writeTypedArray writes the array length and then each Task, to be read back by
        // createTypedArray with Task.CREATOR.
        dest.writeTypedArray(this.taskList, flags);

        dest.writeInt(-1);
    }

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int i = archiver.l();
            if (i <= 0)
                break;
            switch (i) {
                case 2633:
                    this.isPresent = archiver.d();
                    break;
                case 9292:
                    this.totalCount = archiver.e();
                    break;
                case 40234:
                    this.hasNext = archiver.d();
                    break;
                case 59465:
                    // Each element of the task array is created through Task.DECODER.
                    this.taskList = archiver.c(Task.DECODER);
                    break;
                default:
                    archiver.k();
            }
        }
    }

    public DPObject toDPObject() {
        // taskList is converted by Task.toDPObjectArray before it is stored under its key.
        return new DPObject("TaskList").c().b("isPresent", this.isPresent).b("totalCount", this.totalCount).b("hasNext", this.hasNext).b("taskList", Task.toDPObjectArray(this.taskList)).a();
    }

    /**
     * Example: [a, null, b] gives three slots with the middle one null, while an empty or null
     * array gives null.
     */
    public static DPObject[] toDPObjectArray(TaskList[] array) {
        DPObject[] result;
        if (array != null && array.length > 0) {
            result = new DPObject[array.length];
            for (int i = 0, length = array.length; i < length; i++) {
                if (array[i] != null) {
                    result[i] = array[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        } else {
            result = null;
        }
        return result;
    }
}
