/*
 * Describes one component through isPresent, checkType, attrs, compCode, compId, compKey and a
 * nested TaskCost, and moves these through Unarchiver decoding, a Parcel round trip and DPObject
 * conversion keyed by numeric tags. The nested cost goes through TaskCost.DECODER in decode,
 * writeParcelable and readParcelable in the Parcel path, and cost.toDPObject in conversion.
 * Constructors start strings empty, ints at zero and cost as a TaskCost marked not present, so
 * missing tags leave those defaults.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class TaskComp extends BasicModel {
    public static final DecodingFactory<TaskComp> DECODER = new DecodingFactory<TaskComp>() {

        public TaskComp[] createArray(int size) {
            return new TaskComp[size];
        }

        public TaskComp createInstance(int i) {
            // 39220 returns a present component; any other value returns one with isPresent false,
            // still with an absent cost.
            if (i == 39220) {
                return new TaskComp();
            }
            return new TaskComp(false);
        }
    };
    public static final Parcelable.Creator<TaskComp> CREATOR = new Parcelable.Creator<TaskComp>() {

        @Override
        public TaskComp createFromParcel(Parcel parcel) {
            TaskComp taskComp = new TaskComp();
            while (true) {
                // Reads until -1; int fields 13216 and 40885 use readInt, string fields 24879,
                // 28078 and 53366 use readString, 45027 reads a TaskCost parcelable, and 2633 is 1
                // for present. For example, ints 40885, 7, -1 leave every field at its default
                // except compId, which becomes 7.
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return taskComp;
                }
                if (readInt != 2633) {
                    if (readInt != 13216) {
                        if (readInt != 24879) {
                            if (readInt != 28078) {
                                if (readInt != 40885) {
                                    if (readInt != 45027) {
                                        if (readInt == 53366) {
                                            taskComp.compKey = parcel.readString();
                                        }
                                    } else {
                                        // The class loader lets readParcelable resolve the
                                        // TaskCost class name that writeParcelable stored.
                                        taskComp.cost = (TaskCost) parcel.readParcelable(new SingleClassLoader(TaskCost.class));
                                    }
                                } else {
                                    taskComp.compId = parcel.readInt();
                                }
                            } else {
                                taskComp.compCode = parcel.readString();
                            }
                        } else {
                            taskComp.attrs = parcel.readString();
                        }
                    } else {
                        taskComp.checkType = parcel.readInt();
                    }
                } else {
                    taskComp.isPresent = parcel.readInt() == 1;
                }
            }
        }

        @Override
        public TaskComp[] newArray(int size) {
            return new TaskComp[size];
        }
    };
    @SerializedName("attrs")
    public String attrs;
    @SerializedName("checkType")
    public int checkType;
    @SerializedName("compCode")
    public String compCode;
    @SerializedName("compId")
    public int compId;
    @SerializedName("compKey")
    public String compKey;
    @SerializedName("cost")
    public TaskCost cost;

    @Override
    public void decode(Unarchiver reader) throws ArchiveException {
        while (true) {
            int tag = reader.l();
            if (tag <= 0) {
                // Zero or a negative tag ends decoding; each listed tag sets one field with the
                // reader call matching its type, and unlisted tags are passed to reader.k().
                return;
            }
            if (tag != 2633) {
                if (tag != 13216) {
                    if (tag != 24879) {
                        if (tag != 28078) {
                            if (tag != 40885) {
                                if (tag != 45027) {
                                    if (tag != 53366) {
                                        reader.k();
                                    } else {
                                        this.compKey = reader.i();
                                    }
                                } else {
                                    // cost is replaced by whatever the reader returns for
                                    // TaskCost.DECODER, so its isPresent then decides what
                                    // toDPObject emits.
                                    this.cost = reader.a(TaskCost.DECODER);
                                }
                            } else {
                                this.compId = reader.e();
                            }
                        } else {
                            this.compCode = reader.i();
                        }
                    } else {
                        this.attrs = reader.i();
                    }
                } else {
                    this.checkType = reader.e();
                }
            } else {
                this.isPresent = reader.d();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order, with cost written third, differs from the tag order checked in CREATOR;
        // that works because reading dispatches on each tag, but every value must keep the type
        // CREATOR reads for it.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(13216);
        parcel.writeInt(this.checkType);
        parcel.writeInt(24879);
        parcel.writeString(this.attrs);
        parcel.writeInt(45027);
        parcel.writeParcelable(this.cost, i);
        parcel.writeInt(28078);
        parcel.writeString(this.compCode);
        parcel.writeInt(40885);
        parcel.writeInt(this.compId);
        parcel.writeInt(53366);
        parcel.writeString(this.compKey);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjects(TaskComp[] comps) {
        // Null or empty input gives null; a null element stays null at its index, so the array
        // keeps the input length.
        if (comps == null || comps.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[comps.length];
        int length = comps.length;
        for (int i = 0; i < length; i++) {
            if (comps[i] != null) {
                objects[i] = comps[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    public DPObject toDPObject() {
        // cost is added as a nested DPObject only when cost.isPresent is true, otherwise as null;
        // the int fields checkType and compId and the strings go in under their own keys.
        return new DPObject("TaskComp").d().b("isPresent", this.isPresent).b("checkType", this.checkType).b("attrs", this.attrs).b("cost", this.cost.isPresent ? this.cost.toDPObject() : null).b("compCode", this.compCode).b("compId", this.compId).b("compKey", this.compKey).a();
    }

    public TaskComp() {
        this.isPresent = true;
        this.checkType = 0;
        this.attrs = "";
        // cost is never null after this constructor, which toDPObject depends on when it reads
        // cost.isPresent.
        this.cost = new TaskCost(false, 0);
        this.compCode = "";
        this.compId = 0;
        this.compKey = "";
    }

    public TaskComp(boolean isPresent) {
        this.isPresent = isPresent;
        this.checkType = 0;
        this.attrs = "";
        // Same defaults as the no-argument constructor except that isPresent comes from the
        // caller.
        this.cost = new TaskCost(false, 0);
        this.compCode = "";
        this.compId = 0;
        this.compKey = "";
    }

    public TaskComp(boolean isPresent, int depth) {
        // depth counts nesting depth, and cost is built only while depth + 1 < 12. For example, depth = 0
        // passes depth 1 to TaskCost, while depth = 11 leaves cost null. toDPObject must not run on
        // such an instance until cost is set.
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.checkType = 0;
        this.attrs = "";
        this.cost = nextDepth < 12 ? new TaskCost(false, nextDepth) : null;
        this.compCode = "";
        this.compId = 0;
        this.compKey = "";
    }
}
