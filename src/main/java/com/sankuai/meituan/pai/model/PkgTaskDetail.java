/*
 * Holds a package-task detail response and converts it between the archive stream (decode), an
 * Android Parcel (writeToParcel and CREATOR) and a DPObject (toDPObject). It nests a PkgTaskDo, a
 * BookPoi, and arrays of SettleLevelRule, GenericTask and Task. Each nested value is converted
 * with its own type's decoder, creator or DPObject helper, so the element formats are defined in
 * those types. Both readers begin from a default instance and overwrite only the tagged members
 * they meet, leaving the rest at constructor defaults. Each member uses one integer tag in decode,
 * in read and in writeToParcel, and the three must agree for values to round-trip.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class PkgTaskDetail extends PaipaiRes {

    /**
     * Null or empty input returns null, not an empty array. Otherwise the result has the same
     * length, and null elements stay null, e.g. [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDpObjects(PkgTaskDetail[] arr) {
        if (arr != null && arr.length > 0) {
            DPObject[] res = new DPObject[arr.length];

            for(int i = 0; i < arr.length; ++i) {
                if (arr[i] != null) {
                    res[i] = arr[i].toDPObject();
                } else {
                    res[i] = null;
                }
            }

            return res;
        } else {
            return null;
        }
    }

    /**
     * Starts as an empty array after every constructor. Decode or parcel read replaces the whole
     * array rather than appending to it.
     */
    @SerializedName("settleLevelRules")
    public SettleLevelRule[] settleLevelRules;

    /**
     * Empty string by default. Every format reads and writes it as a plain string.
     */
    @SerializedName("countDownMsg")
    public String countDownMsg;

    /**
     * The archive path uses GenericTask.DECODER and the parcel path uses GenericTask.CREATOR, so
     * each path relies on that element type's own format.
     */
    @SerializedName("subTasks")
    public GenericTask[] subTasks;

    @SerializedName("demoUrl")
    public String demoUrl;

    /**
     * subTaskDoneList and subTaskList share the Task element type but have distinct tags (31721
     * and 51136). Exchanging the tags would exchange the two lists on read.
     */
    @SerializedName("subTaskDoneList")
    public Task[] subTaskDoneList;

    /**
     * Holds a non-present placeholder after the no-arg and boolean constructors. The depth
     * constructor may leave it null.
     */
    @SerializedName("booking")
    public BookPoi booking;

    @SerializedName("subTaskList")
    public Task[] subTaskList;

    /**
     * Uses the same placeholder pattern as booking, here a non-present PkgTaskDo.
     */
    @SerializedName("pkgTask")
    public PkgTaskDo pkgTask;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops over member hashes until one is zero or negative, and each case reads exactly one
        // value of its member's type.
        while(true) {
            int index = unarchiver.readMemberHash();
            if(index <= 0) {
                break;
            }

            // Each known case ends in continue to fetch the next hash, so only unmatched hashes
            // reach default.
            switch(index) {
                case 2633: {
                    this.isPresent = unarchiver.readBoolean();
                    continue;
                }
                case 2946: {
                    this.booking = unarchiver.readObject(BookPoi.DECODER);
                    continue;
                }
                case 10847: {
                    this.timestamp = unarchiver.readLong();
                    continue;
                }
                case 12382: {
                    this.countDownMsg = unarchiver.readString();
                    continue;
                }
                case 13894: {
                    this.subTasks = unarchiver.readArray(GenericTask.DECODER);
                    continue;
                }
                case 15600: {
                    this.demoUrl = unarchiver.readString();
                    continue;
                }
                case 29778: {
                    this.pkgTask = unarchiver.readObject(PkgTaskDo.DECODER);
                    continue;
                }
                case 31721: {
                    this.subTaskDoneList = unarchiver.readArray(Task.DECODER);
                    continue;
                }
                case 42880: {
                    this.msg = unarchiver.readString();
                    continue;
                }
                case 44483: {
                    this.code = unarchiver.readInt();
                    continue;
                }
                case 51136: {
                    this.subTaskList = unarchiver.readArray(Task.DECODER);
                    continue;
                }
                case 59627: {
                    this.settleLevelRules = unarchiver.readArray(SettleLevelRule.DECODER);
                    continue;
                }
                // skipAny consumes the unknown member's value so the following readMemberHash
                // starts at the next member.
                default: {
                    unarchiver.skipAny();
                }
            }
        }
    }

    public static final Parcelable.Creator<PkgTaskDetail> CREATOR = new Parcelable.Creator<PkgTaskDetail>() {
        @Override
        public PkgTaskDetail createFromParcel(Parcel parcel) {
            return this.read(parcel);
        }

        @Override
        public PkgTaskDetail[] newArray(int size) {
            return this.createArray(size);
        }

        public PkgTaskDetail[] createArray(int size) {
            return new PkgTaskDetail[size];
        }

        // Reads tag/value pairs until the -1 that writeToParcel puts last. Matching is by tag, so
        // the write order does not matter here.
        public PkgTaskDetail read(Parcel parcel) {
            PkgTaskDetail detail = new PkgTaskDetail();
            while(true) {
                int flag = parcel.readInt();
                if(flag == -1) {
                    break;
                }

                switch(flag) {
                    case 2633: {
                        // Booleans travel as 1 or 0, and any other value reads as false.
                        detail.isPresent = (parcel.readInt() == 1 ? true : false);
                        continue;
                    }
                    case 2946: {
                        // readParcelable is given a class loader for BookPoi so it can rebuild the
                        // nested object written by writeParcelable.
                        detail.booking = parcel.readParcelable(new SingleClassLoader(BookPoi.class));
                        continue;
                    }
                    case 10847: {
                        detail.timestamp = parcel.readLong();
                        continue;
                    }
                    case 12382: {
                        detail.countDownMsg = parcel.readString();
                        continue;
                    }
                    case 13894: {
                        // Arrays written with writeTypedArray are read back with createTypedArray
                        // and the element type's CREATOR.
                        detail.subTasks = parcel.createTypedArray(GenericTask.CREATOR);
                        continue;
                    }
                    case 15600: {
                        detail.demoUrl = parcel.readString();
                        continue;
                    }
                    case 29778: {
                        detail.pkgTask = parcel.readParcelable(new SingleClassLoader(PkgTaskDo.class));
                        continue;
                    }
                    case 31721: {
                        detail.subTaskDoneList = parcel.createTypedArray(Task.CREATOR);
                        continue;
                    }
                    case 42880: {
                        detail.msg = parcel.readString();
                        continue;
                    }
                    case 44483: {
                        detail.code = parcel.readInt();
                        continue;
                    }
                    case 51136: {
                        detail.subTaskList = parcel.createTypedArray(Task.CREATOR);
                        continue;
                    }
                    case 59627: {
                        detail.settleLevelRules = parcel.createTypedArray(SettleLevelRule.CREATOR);
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }

            return detail;
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each value follows its tag, and every tag written here has a matching case in read. The
        // sequence itself is free because read dispatches per tag.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10847);
        parcel.writeLong(this.timestamp);
        parcel.writeInt(42880);
        parcel.writeString(this.msg);
        parcel.writeInt(44483);
        parcel.writeInt(this.code);
        parcel.writeInt(59627);
        parcel.writeTypedArray(this.settleLevelRules, flags);
        parcel.writeInt(12382);
        parcel.writeString(this.countDownMsg);
        parcel.writeInt(13894);
        parcel.writeTypedArray(this.subTasks, flags);
        parcel.writeInt(15600);
        parcel.writeString(this.demoUrl);
        parcel.writeInt(31721);
        parcel.writeTypedArray(this.subTaskDoneList, flags);
        parcel.writeInt(2946);
        parcel.writeParcelable(this.booking, flags);
        parcel.writeInt(51136);
        parcel.writeTypedArray(this.subTaskList, flags);
        parcel.writeInt(29778);
        parcel.writeParcelable(this.pkgTask, flags);
        // This terminator is what ends read's loop.
        parcel.writeInt(-1);
    }

    public static final DecodingFactory<PkgTaskDetail> DECODER = new DecodingFactory<PkgTaskDetail>() {
        public PkgTaskDetail create(int index) {
            // Index 3948 gives a present instance. Any other index gives isPresent false with
            // otherwise identical empty defaults.
            if(index == 3948) {
                return new PkgTaskDetail();
            }
            else {
                return new PkgTaskDetail(false);
            }
        }

        public PkgTaskDetail[] createArray(int size) {
            return new PkgTaskDetail[size];
        }

        @Override
        public PkgTaskDetail createInstance(int index) {
            return this.create(index);
        }
    };

    @Override
    public DPObject toDPObject() {
        // Arrays go through each element type's helper (SettleLevelRule.toDPObjects,
        // GenericTask.toDPObjectArray, Task.toDPObjectArray). booking and pkgTask are written only
        // when their isPresent is true, and otherwise the key holds null.
        return new DPObject("PkgTaskDetail")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code)
                .putArray("settleLevelRules", SettleLevelRule.toDPObjects(this.settleLevelRules))
                .putString("countDownMsg", this.countDownMsg)
                .putArray("subTasks", GenericTask.toDPObjectArray(this.subTasks))
                .putString("demoUrl", this.demoUrl)
                .putArray("subTaskDoneList", Task.toDPObjectArray(this.subTaskDoneList))
                .putObject("booking", this.booking.isPresent ? this.booking.toDPObject() : null)
                .putArray("subTaskList", Task.toDPObjectArray(this.subTaskList))
                .putObject("pkgTask", this.pkgTask.isPresent ? this.pkgTask.toDPObject() : null)
                .generate();
    }

    /**
     * Every field gets a non-null default: present, zero numbers, empty strings, zero-length
     * arrays, and non-present booking and pkgTask placeholders built at depth 0.
     */
    public PkgTaskDetail() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.settleLevelRules = new SettleLevelRule[0];
        this.countDownMsg = "";
        this.subTasks = new GenericTask[0];
        this.demoUrl = "";
        this.subTaskDoneList = new Task[0];
        this.booking = new BookPoi(false, 0);
        this.subTaskList = new Task[0];
        this.pkgTask = new PkgTaskDo(false, 0);
    }

    /**
     * Same defaults, but isPresent is chosen by the caller. DECODER uses this for non-present
     * instances.
     */
    public PkgTaskDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.settleLevelRules = new SettleLevelRule[0];
        this.countDownMsg = "";
        this.subTasks = new GenericTask[0];
        this.demoUrl = "";
        this.subTaskDoneList = new Task[0];
        this.booking = new BookPoi(false, 0);
        this.subTaskList = new Task[0];
        this.pkgTask = new PkgTaskDo(false, 0);
    }

    public PkgTaskDetail(boolean isPresent, int depth) {
        // nested models are only created while the nesting depth stays below 12
        ++depth;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.settleLevelRules = new SettleLevelRule[0];
        this.countDownMsg = "";
        this.subTasks = new GenericTask[0];
        this.demoUrl = "";
        this.subTaskDoneList = new Task[0];
        // With depth 11 passed in, the increment gives 12, so both booking and pkgTask become
        // null. With depth 5 passed in, both are built at depth 6.
        BookPoi bookPoi = depth < 12 ? new BookPoi(false, depth) : null;
        this.booking = bookPoi;
        this.subTaskList = new Task[0];
        PkgTaskDo pkgTaskDo = depth < 12 ? new PkgTaskDo(false, depth) : null;
        this.pkgTask = pkgTaskDo;
    }
}
