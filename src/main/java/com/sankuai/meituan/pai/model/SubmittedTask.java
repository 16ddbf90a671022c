/*
 * Holds a set of review counts, a month string and an array of SubmittedTaskItem entries, and
 * converts them between Parcel, archive and DPObject forms. writeToParcel writes key/value pairs
 * ended by -1, and CREATOR reads them back into a default instance. For archive data, DECODER
 * creates the instance and decode then fills it from an Unarchiver. toDPObject and toDPObjectArray
 * build DPObject trees. The item array is handed on every path to SubmittedTaskItem's own CREATOR,
 * DECODER and toDPObjectArray.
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

/**
 * The isPresent flag is inherited rather than declared here, and every path writes or reads it
 * under key 2633.
 */
public class SubmittedTask extends BasicModel {

    /**
     * Starts from the no-arg constructor, so a key missing from the parcel leaves its field at the
     * default: an empty array, zero, an empty string or isPresent true.
     */
    public static final Parcelable.Creator<SubmittedTask> CREATOR = new Parcelable.Creator<SubmittedTask>() {
        @Override
        public SubmittedTask[] newArray(int size) {
            return new SubmittedTask[size];
        }

        @Override
        public SubmittedTask createFromParcel(Parcel source) {
            SubmittedTask obj = new SubmittedTask();
            // each value is preceded by its field key; -1 ends the record
            while (true) {
                int flag = source.readInt();
                if (flag == -1) {
                    break;
                }

                switch (flag) {
                    case 21891:
                        // Each element is rebuilt by SubmittedTaskItem.CREATOR, which pairs with
                        // the writeTypedArray call in writeToParcel; the two must name the same
                        // element type.
                        obj.submittedTaskList = source.createTypedArray(SubmittedTaskItem.CREATOR);
                        break;
                    case 58592:
                        obj.unpassCount = source.readInt();
                        break;
                    case 5159:
                        obj.partialPassCount = source.readInt();
                        break;
                    case 6830:
                        obj.passCount = source.readInt();
                        break;
                    case 13717:
                        obj.pendingCount = source.readInt();
                        break;
                    case 9396:
                        obj.month = source.readString();
                        break;
                    case 2633:
                        // Booleans travel as ints, and only the value 1 reads back as true,
                        // matching the 1/0 that writeToParcel writes.
                        obj.isPresent = source.readInt() == 1;
                        break;
                }
            }

            return obj;
        }
    };

    /**
     * Creates instances for archive decoding: type 10988 gives an instance with isPresent true,
     * and any other type gives one built with isPresent false.
     */
    public static final DecodingFactory<SubmittedTask> DECODER = new DecodingFactory<SubmittedTask>() {
        public SubmittedTask[] createArray(int size) {
            return new SubmittedTask[size];
        }

        public SubmittedTask createInstance(int type) {
            return (type == 10988) ? new SubmittedTask() : new SubmittedTask(false);
        }
    };


    /**
     * 提交的任务列表
     */
    @SerializedName("submittedTaskList")
    public SubmittedTaskItem[] submittedTaskList;

    /**
     * 提交未通过数
     */
    @SerializedName("unpassCount")
    public int unpassCount;

    /**
     * 部分通过数
     */
    @SerializedName("partialPassCount")
    public int partialPassCount;

    /**
     * 通过数
     */
    @SerializedName("passCount")
    public int passCount;

    /**
     * 审核中数
     */
    @SerializedName("pendingCount")
    public int pendingCount;

    /**
     * 月份
     */
    @SerializedName("month")
    public String month;


    /**
     * Keeps positions, so a null element maps to null at the same index. A null or zero-length
     * input returns null rather than an empty array, so callers must handle a null result.
     */
    public static DPObject[] toDPObjectArray(SubmittedTask[] arr) {

        DPObject[] result = null;
        if (arr != null && arr.length > 0) {
            result = new DPObject[arr.length];
            for (int i = 0, len = arr.length; i < len; i++) {
                if (arr[i] != null)
                    result[i] = arr[i].toDPObject();
                else
                    result[i] = null;
            }
        }
        return result;
    }

    /**
     * Every field gets a non-null default, so a freshly built instance holds an empty list, zero
     * counts and an empty month.
     */
    public SubmittedTask() {
        this.isPresent = true;
        this.submittedTaskList = new SubmittedTaskItem[0];
        this.unpassCount = 0;
        this.partialPassCount = 0;
        this.passCount = 0;
        this.pendingCount = 0;
        this.month = "";
    }

    public SubmittedTask(boolean isPresent) {
        this.isPresent = isPresent;
        this.submittedTaskList = new SubmittedTaskItem[0];
        this.unpassCount = 0;
        this.partialPassCount = 0;
        this.passCount = 0;
        this.pendingCount = 0;
        this.month = "";
    }

    /**
     * The int argument is not used; the result is the same as from the one-argument constructor.
     */
    public SubmittedTask(boolean isPresent, int flag) {
        this.isPresent = isPresent;
        this.submittedTaskList = new SubmittedTaskItem[0];
        this.unpassCount = 0;
        this.partialPassCount = 0;
        this.passCount = 0;
        this.pendingCount = 0;
        this.month = "";
    }

    /**
     * The value from decoder.l() is the field key, and the loop stops once it is zero or negative.
     * Keys may come in any order, and a repeated key overwrites the earlier value.
     */
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {

        while (true) {
            int flag = decoder.l();
            if (flag <= 0) {
                break;
            }

            switch (flag) {
                case 21891:
                    this.submittedTaskList = decoder.c(SubmittedTaskItem.DECODER);
                    break;
                case 58592:
                    this.unpassCount = decoder.e();
                    break;
                case 5159:
                    this.partialPassCount = decoder.e();
                    break;
                case 6830:
                    this.passCount = decoder.e();
                    break;
                case 13717:
                    this.pendingCount = decoder.e();
                    break;
                case 9396:
                    this.month = decoder.i();
                    break;
                case 2633:
                    this.isPresent = decoder.d();
                    break;

                // A key not listed goes to decoder.k(), and the loop then continues, so an unknown
                // key does not end decoding.
                default:
                    decoder.k();
                    break;
            }
        }

    }

    /**
     * Passes each field under the same name its SerializedName uses. The list goes through
     * SubmittedTaskItem.toDPObjectArray, so an empty list is passed as null, not as an empty
     * array.
     */
    public DPObject toDPObject() {
        return new DPObject("SubmittedTask")
                .c()
                .b("isPresent", this.isPresent)
                .b("submittedTaskList", SubmittedTaskItem.toDPObjectArray(this.submittedTaskList))
                .b("unpassCount", this.unpassCount)
                .b("partialPassCount", this.partialPassCount)
                .b("passCount", this.passCount)
                .b("pendingCount", this.pendingCount)
                .b("month", this.month)
                .a();
    }

    /**
     * Writes isPresent first, then each field as a key followed by its value. A new field needs a
     * key here and a case in CREATOR that reads the same value type, or every later key is read
     * out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);

        dest.writeInt(21891);
        dest.writeTypedArray(this.submittedTaskList, flag);

        dest.writeInt(58592);
        dest.writeInt(this.unpassCount);

        dest.writeInt(5159);
        dest.writeInt(this.partialPassCount);

        dest.writeInt(6830);
        dest.writeInt(this.passCount);

        dest.writeInt(13717);
        dest.writeInt(this.pendingCount);

        dest.writeInt(9396);
        dest.writeString(this.month);

        // CREATOR's loop only stops at this -1, so it must remain the last value written.
        dest.writeInt(-1);
    }

}
