/*
 * Holds one page of submitted tasks as a SubmittedTask array plus a hasNext flag, and converts it
 * between archive data, Android parcels and a DPObject. decode and the parcel methods key fields
 * by shared integer tags, and each array element is handled by SubmittedTask's own DECODER or
 * CREATOR. The task array starts empty rather than null in every constructor.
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

public class SubmitTaskInfo extends BasicModel {
    public static final DecodingFactory<SubmitTaskInfo> DECODER = new DecodingFactory<SubmitTaskInfo>() {
        @Override
        public SubmitTaskInfo[] createArray(int size) {
            return new SubmitTaskInfo[size];
        }

        @Override
        public SubmitTaskInfo createInstance(int classId) {
            // A classId equal to this class's own id yields an instance with isPresent true; any
            // other id yields a SubmitTaskInfo with isPresent false.
            if (classId == 31899) {
                return new SubmitTaskInfo();
            }
            return new SubmitTaskInfo(false);
        }
    };
    public static final Parcelable.Creator<SubmitTaskInfo> CREATOR = new Parcelable.Creator<SubmitTaskInfo>() {
        @Override
        public SubmitTaskInfo createFromParcel(Parcel parcel) {
            // Starts from the default constructor, so a parcel without the task tag leaves an
            // empty array and hasNext false.
            SubmitTaskInfo info = new SubmitTaskInfo();

            // Fields are written as (tag, value) pairs, terminated by -1
            while (true) {
                // Tags are matched by value, so order does not matter; reading ends only at the -1
                // written last by writeToParcel.
                switch (parcel.readInt()) {
                    case -1:
                        return info;
                    case 2633:
                        info.isPresent = (parcel.readInt() == 1);
                        break;
                    case 9581:
                        // The array is rebuilt element by element with SubmittedTask.CREATOR,
                        // pairing with writeTypedArray in writeToParcel.
                        info.submittedTask = parcel.createTypedArray(SubmittedTask.CREATOR);
                        break;
                    case 40234:
                        info.hasNext = (parcel.readInt() == 1);
                        break;
                }
            }
        }

        @Override
        public SubmitTaskInfo[] newArray(int size) {
            return new SubmitTaskInfo[size];
        }
    };
    @SerializedName("hasNext")
    public boolean hasNext;

    @SerializedName("submittedTask")
    public SubmittedTask[] submittedTask;

    public SubmitTaskInfo() {
        this.isPresent = true;
        // An empty array instead of null lets callers take the length or loop over the tasks
        // without a null check on a fresh object.
        this.submittedTask = new SubmittedTask[0];
        this.hasNext = false;
    }

    public SubmitTaskInfo(boolean isPresent) {
        this.isPresent = isPresent;
        this.submittedTask = new SubmittedTask[0];
        this.hasNext = false;
    }

    public SubmitTaskInfo(boolean isPresent, int depth) {
        int i = depth + 1;
        this.isPresent = isPresent;
        this.submittedTask = new SubmittedTask[0];
        this.hasNext = false;
    }

    /**
     * Returns null for a null or empty input; otherwise each non-null entry is converted and each
     * null entry stays null at its index.
     */
    public static DPObject[] toDPObjectArray(SubmitTaskInfo[] infos) {
        DPObject[] objects;
        if ((infos == null) || (infos.length <= 0)) {
            objects = null;
        } else {
            objects = new DPObject[infos.length];
            int i = infos.length;
            for (int j = 0; j < i; j++) {
                if (infos[j] != null) {
                    objects[j] = infos[j].toDPObject();
                } else {
                    objects[j] = null;
                }
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            // A zero or negative value ends the loop; fields whose tags did not appear keep their
            // current values.
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    unarchiver.k();
                    break;
                case 2633:
                    this.isPresent = unarchiver.d();
                    break;
                case 9581:
                    // The whole array is decoded through SubmittedTask.DECODER, which creates each
                    // element.
                    this.submittedTask = unarchiver.c(SubmittedTask.DECODER);
                    break;
                case 40234:
                    this.hasNext = unarchiver.d();
            }
        }
    }

    public DPObject toDPObject()
    {
        return new DPObject("SubmitTaskInfo").c().b("isPresent", this.isPresent).b("submittedTask", SubmittedTask.toDPObjectArray(this.submittedTask)).b("hasNext", this.hasNext).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(9581);
        // Writes the array in the typed form that createTypedArray reads back in createFromParcel,
        // preceded by its tag.
        parcel.writeTypedArray(this.submittedTask, flags);
        parcel.writeInt(40234);
        parcel.writeInt(this.hasNext ? 1 : 0);
        parcel.writeInt(-1);
    }
}
