/*
 * Carries a task-detail response: the inherited isPresent, timestamp, msg and code, plus
 * doTaskMode, an array of Template, an array of long task ids and an array of TaskComp. decode
 * reads it from the archive stream and hands the nested arrays to Template.DECODER and
 * TaskComp.DECODER. writeToParcel and CREATOR round-trip it through a Parcel with the same numeric
 * tags. toDPObject rebuilds it as a DPObject, with the nested arrays converted by
 * Template.toDpObjects and TaskComp.toDPObjects.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class TaskDetailMergeRes extends PaipaiRes {

    public static final DecodingFactory<TaskDetailMergeRes> DECODER = new DecodingFactory() {

        public TaskDetailMergeRes[] createArray(int i) {
            return new TaskDetailMergeRes[i];
        }

        public TaskDetailMergeRes createInstance(int i) {
            // Only the argument 50580 gives isPresent true; every other value gives false, with
            // the same empty defaults.
            return i == 50580 ? new TaskDetailMergeRes() : new TaskDetailMergeRes(false);
        }
    };
    public static final Parcelable.Creator<TaskDetailMergeRes> CREATOR = new Parcelable.Creator<TaskDetailMergeRes>() {
        @Override
        public TaskDetailMergeRes[] newArray(int i) {
            return new TaskDetailMergeRes[i];
        }

        @Override
        public TaskDetailMergeRes createFromParcel(Parcel parcel) {
            // The tag decides how the following value is read, so each branch must use the Parcel
            // call that matches its write: readLong after 10847, createLongArray after 39596, and
            // createTypedArray with the element CREATOR after 29416 and 26747. A mismatch would
            // leave the next readInt out of step with the tag stream.
            TaskDetailMergeRes taskDetailMergeRes = new TaskDetailMergeRes();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return taskDetailMergeRes;
                }
                if (readInt != 2633) {
                    if (readInt != 10847) {
                        if (readInt != 26747) {
                            if (readInt != 29416) {
                                if (readInt != 39596) {
                                    if (readInt != 42880) {
                                        if (readInt != 44483) {
                                            if (readInt == 61362) {
                                                taskDetailMergeRes.doTaskMode = parcel.readInt();
                                            }
                                        } else {
                                            taskDetailMergeRes.code = parcel.readInt();
                                        }
                                    } else {
                                        taskDetailMergeRes.msg = parcel.readString();
                                    }
                                } else {
                                    taskDetailMergeRes.taskIds = parcel.createLongArray();
                                }
                            } else {
                                taskDetailMergeRes.tempAttrList = parcel.createTypedArray(Template.CREATOR);
                            }
                        } else {
                            taskDetailMergeRes.compList = parcel.createTypedArray(TaskComp.CREATOR);
                        }
                    } else {
                        taskDetailMergeRes.timestamp = parcel.readLong();
                    }
                } else {
                    taskDetailMergeRes.isPresent = parcel.readInt() == 1;
                }
            }
        }
    };
    @SerializedName("doTaskMode")
    public int doTaskMode;
    @SerializedName("tempAttrList")
    public Template[] tempAttrList;
    @SerializedName("taskIds")
    public long[] taskIds;
    @SerializedName("compList")
    public TaskComp[] compList;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Non-positive hashes end the object; unmatched ones are consumed by skipAny. Array
        // members are decoded element by element through the nested type's DECODER.
        while (true) {
            int field = unarchiver.readMemberHash();
            if (field <= 0) {
                return;
            }
            if (field != 2633) {
                if (field != 10847) {
                    if (field != 26747) {
                        if (field != 29416) {
                            if (field != 39596) {
                                if (field != 42880) {
                                    if (field != 44483) {
                                        if (field != 61362) {
                                            unarchiver.skipAny();
                                        } else {
                                            this.doTaskMode = unarchiver.readInt();
                                        }
                                    } else {
                                        this.code = unarchiver.readInt();
                                    }
                                } else {
                                    this.msg = unarchiver.readString();
                                }
                            } else {
                                this.taskIds = unarchiver.readLongArray();
                            }
                        } else {
                            this.tempAttrList = unarchiver.readArray(Template.DECODER);
                        }
                    } else {
                        this.compList = unarchiver.readArray(TaskComp.DECODER);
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
        // Fields go out in a different order from their tag values; the reader does not care
        // because it dispatches on each tag. A new field needs both a write here and a branch in
        // createFromParcel under the same tag.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(61362);
        parcel.writeInt(this.doTaskMode);
        parcel.writeInt(29416);
        // writeTypedArray passes the flags i to each element's writeToParcel, and createTypedArray
        // on the reading side rebuilds the elements through Template.CREATOR.
        parcel.writeTypedArray(this.tempAttrList, i);
        parcel.writeInt(39596);
        parcel.writeLongArray(this.taskIds);
        parcel.writeInt(26747);
        parcel.writeTypedArray(this.compList, i);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(TaskDetailMergeRes[] results) {
        // Null or empty input returns null rather than an empty array; null entries are kept as
        // null in place so indices line up with the input.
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
        // DPObject keys are the same names as the SerializedName annotations; the two nested
        // arrays are converted by their own types' helpers before being stored.
        return new DPObject("TaskDetailMergeRes").edit().putBoolean("isPresent", this.isPresent).putLong("timestamp", this.timestamp).putString("msg", this.msg).putInt("code", this.code).putInt("doTaskMode", this.doTaskMode).putArray("tempAttrList", Template.toDpObjects(this.tempAttrList)).putLongArray("taskIds", this.taskIds).putArray("compList", TaskComp.toDPObjects(this.compList)).generate();
    }

    /**
     * Arrays start empty rather than null, and msg starts as "", so a response decoded without
     * those members can still be iterated and read.
     */
    public TaskDetailMergeRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.doTaskMode = 0;
        this.tempAttrList = new Template[0];
        this.taskIds = new long[0];
        this.compList = new TaskComp[0];
    }

    public TaskDetailMergeRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.doTaskMode = 0;
        this.tempAttrList = new Template[0];
        this.taskIds = new long[0];
        this.compList = new TaskComp[0];
    }

    public TaskDetailMergeRes(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.doTaskMode = 0;
        this.tempAttrList = new Template[0];
        this.taskIds = new long[0];
        this.compList = new TaskComp[0];
    }
}
