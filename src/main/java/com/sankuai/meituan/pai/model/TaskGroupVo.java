/*
 * Model whose only carried state is the isPresent flag. It moves that flag through the same three
 * forms as its siblings: a tagged archive through decode, a Parcel through writeToParcel and
 * CREATOR, and a DPObject through toDPObject. The Parcel form is just the isPresent tag, its
 * 1-or-0 value and the -1 terminator.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;

public class TaskGroupVo extends BasicModel {
    public static final DecodingFactory<TaskGroupVo> DECODER = new DecodingFactory<TaskGroupVo>() {
        @Override
        public TaskGroupVo[] createArray(int i) {
            return new TaskGroupVo[i];
        }

        @Override
        public TaskGroupVo createInstance(int type) {
            // Only tag 64835 gives a present instance; any other tag gives an absent one.
            if (type == 64835) {
                return new TaskGroupVo();
            }
            return new TaskGroupVo(false);
        }
    };

    public static final Parcelable.Creator<TaskGroupVo> CREATOR = new Parcelable.Creator<TaskGroupVo>() {
        @Override
        public TaskGroupVo createFromParcel(Parcel source) {
            TaskGroupVo obj = new TaskGroupVo();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        // isPresent is the only field read back, matching the single pair that
                        // writeToParcel writes.
                        obj.isPresent = source.readInt() == 1;
                        break;
                }
            }
        }

        @Override
        public TaskGroupVo[] newArray(int size) {
            return new TaskGroupVo[size];
        }
    };

    public TaskGroupVo() {
        this.isPresent = true;
    }
    public TaskGroupVo(boolean isPresent) {
        this.isPresent = isPresent;
    }

    /**
     * Accepts the depth counter that parent models such as TaskGroupsResDo pass in; flag does not
     * affect the result.
     */
    public TaskGroupVo(boolean isPresent, int flag) {
        flag++;
        this.isPresent = isPresent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(-1);
    }

    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            // Decoding stops at a tag of zero or below; isPresent is the only tag kept, and any
            // other goes to the default branch.
            int i = archiver.l();
            if (i <= 0)
                break;
            switch (i) {
                case 2633:
                    this.isPresent = archiver.d();
                    break;
                default:
                    archiver.k();
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("TaskGroupVo").c().b("isPresent", this.isPresent).a();
    }

    /**
     * Null or empty input gives null; otherwise null elements stay null at the same index.
     */
    public static DPObject[] toDPObjectArray(TaskGroupVo[] array) {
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
