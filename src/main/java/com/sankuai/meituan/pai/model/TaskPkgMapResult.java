/*
 * Carries a response holding an array of PkgTaskDo next to the inherited isPresent, timestamp, msg
 * and code. decode reads it from the archive stream, with the array decoded through
 * PkgTaskDo.DECODER. writeToParcel and CREATOR round-trip it through a Parcel as tag–value pairs
 * ended by -1. toDPObject builds a DPObject whose keys follow the SerializedName names, with the
 * array converted by PkgTaskDo.toDpObjects.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class TaskPkgMapResult extends PaipaiRes {

    public static final DecodingFactory<TaskPkgMapResult> DECODER = new DecodingFactory() {

        public TaskPkgMapResult[] createArray(int i) {
            return new TaskPkgMapResult[i];
        }

        public TaskPkgMapResult createInstance(int i) {
            // The argument 35090 yields isPresent true; any other value yields false.
            return i == 35090 ? new TaskPkgMapResult() : new TaskPkgMapResult(false);
        }
    };
    public static final Parcelable.Creator<TaskPkgMapResult> CREATOR = new Parcelable.Creator<TaskPkgMapResult>() {
        @Override
        public TaskPkgMapResult[] newArray(int i) {
            return new TaskPkgMapResult[i];
        }

        @Override
        public TaskPkgMapResult createFromParcel(Parcel parcel) {
            TaskPkgMapResult taskPkgMapResult = new TaskPkgMapResult();
            // Fields start from the no-argument defaults and are filled per tag until -1. Example:
            // 2633, 1, 44483, 200, -1 gives isPresent true, code 200, msg "" and an empty
            // pkgTaskList.
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return taskPkgMapResult;
                }
                if (readInt != 2633) {
                    if (readInt != 10847) {
                        if (readInt != 18434) {
                            if (readInt != 42880) {
                                if (readInt == 44483) {
                                    taskPkgMapResult.code = parcel.readInt();
                                }
                            } else {
                                taskPkgMapResult.msg = parcel.readString();
                            }
                        } else {
                            // createTypedArray with PkgTaskDo.CREATOR mirrors the writeTypedArray
                            // call in writeToParcel; both must stay paired for the stream to stay
                            // aligned.
                            taskPkgMapResult.pkgTaskList = parcel.createTypedArray(PkgTaskDo.CREATOR);
                        }
                    } else {
                        taskPkgMapResult.timestamp = parcel.readLong();
                    }
                } else {
                    taskPkgMapResult.isPresent = parcel.readInt() == 1;
                }
            }
        }
    };
    @SerializedName("pkgTaskList")
    public PkgTaskDo[] pkgTaskList;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Reading stops at a hash of zero or less; unmatched hashes go to skipAny so following
            // members are still found.
            int field = unarchiver.readMemberHash();
            if (field <= 0) {
                return;
            }
            if (field != 2633) {
                if (field != 10847) {
                    if (field != 18434) {
                        if (field != 42880) {
                            if (field != 44483) {
                                unarchiver.skipAny();
                            } else {
                                this.code = unarchiver.readInt();
                            }
                        } else {
                            this.msg = unarchiver.readString();
                        }
                    } else {
                        this.pkgTaskList = unarchiver.readArray(PkgTaskDo.DECODER);
                    }
                } else {
                    this.timestamp = unarchiver.readLong();
                }
            } else {
                this.isPresent = unarchiver.readBoolean();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Values follow their tags in any order the reader can match. Adding a field means a write
        // here plus a branch under the same tag in both createFromParcel and decode.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(18434);
        parcel.writeTypedArray(this.pkgTaskList, i);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(TaskPkgMapResult[] results) {
        // Null or empty input returns null rather than an empty array; null elements are kept as
        // null in position.
        if (results == null || results.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[results.length];
        int length = results.length;
        for (int i = 0; i < length; i++) {
            if (results[i] != null) {
                objects[i] = results[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override // com.sankuai.meituan.pai.model.PaipaiRes
    public DPObject toDPObject() {
        return new DPObject("TaskPkgMapResult").edit().putBoolean("isPresent", this.isPresent).putLong("timestamp", this.timestamp).putString("msg", this.msg).putInt("code", this.code).putArray("pkgTaskList", PkgTaskDo.toDpObjects(this.pkgTaskList)).generate();
    }

    /**
     * The array starts empty and msg as "", so a response without those members never holds null
     * there.
     */
    public TaskPkgMapResult() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.pkgTaskList = new PkgTaskDo[0];
    }

    public TaskPkgMapResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.pkgTaskList = new PkgTaskDo[0];
    }

    public TaskPkgMapResult(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.pkgTaskList = new PkgTaskDo[0];
    }
}
