/*
 * Holds one grade's list of GradeRight entries, along with its grade number and a minimum
 * experience value, and moves that data between three forms. decode fills the fields from an
 * Unarchiver stream keyed by integer tags. writeToParcel and CREATOR carry the same fields through
 * an Android Parcel as tag/value pairs that end with -1. toDPObject builds a named DPObject. Each
 * tag stands for the same field in decode and in the parcel format, so a change to one format
 * needs the same change in the other.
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

public class GradeRightList extends BasicModel {

    public static final DecodingFactory<GradeRightList> DECODER = new DecodingFactory<GradeRightList>() {
        @Override
        public GradeRightList[] createArray(int size) {
            return new GradeRightList[size];
        }

        // Only the type code 61313 gives an instance whose isPresent is true. Any other code gives
        // isPresent false, with the same empty defaults.
        @Override
        public GradeRightList createInstance(int type) {
            return type == 61313 ? new GradeRightList() : new GradeRightList(false);
        }
    };

    public static final Parcelable.Creator<GradeRightList> CREATOR = new Parcelable.Creator<GradeRightList>() {
        @Override
        public GradeRightList createFromParcel(Parcel in) {
            GradeRightList obj = new GradeRightList();
            // Reads a tag and then the value stored under it, repeating until -1. No lengths are
            // stored, so each case must read exactly the value type that writeToParcel wrote for
            // that tag. Fields that never appear keep the defaults from the no-argument
            // constructor.
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 18775:
                        // If a null array was written, createTypedArray returns null, so rights
                        // can be null after unparceling even though every constructor sets an
                        // empty array.
                        obj.rights = in.createTypedArray(GradeRight.CREATOR);
                        break;
                    case 47671:
                        obj.grade = in.readInt();
                        break;
                    case 48383:
                        obj.minExperience = in.readInt();
                        break;
                }
            }
        }

        @Override
        public GradeRightList[] newArray(int size) {
            return new GradeRightList[size];
        }
    };

    @SerializedName("minExperience")
    public int minExperience;

    @SerializedName("rights")
    public GradeRight[] rights;

    @SerializedName("grade")
    public int grade;

    /**
     * DECODER uses this for type codes that do not match; rights becomes an empty array, not null.
     */
    public GradeRightList(boolean isPresent) {
        this.isPresent = isPresent;
        this.minExperience = 0;
        this.rights = new GradeRight[0];
        this.grade = 0;
    }

    public GradeRightList(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.minExperience = 0;
        this.rights = new GradeRight[0];
        this.grade = 0;
    }

    /**
     * Returns null, not an empty array, when the input is null or empty. A null entry stays null
     * at its index, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(GradeRightList[] lists) {
        DPObject[] objects = null;
        if (!(lists == null || lists.length <= 0)) {
            objects = new DPObject[lists.length];
            int length = lists.length;
            for (int i = 0; i < length; i++) {
                if (lists[i] != null) {
                    objects[i] = lists[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Stops at the first key that is zero or negative. Keys with no case go to the default
        // branch, and the loop carries on to the next key.
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 18775:
                        this.rights = unarchiver.c(GradeRight.DECODER);
                        break;
                    case 47671:
                        this.grade = unarchiver.e();
                        break;
                    case 48383:
                        this.minExperience = unarchiver.e();
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // rights passes through GradeRight.toDPObjectArray, so an empty rights array is stored as
        // null.
        return new DPObject("GradeRightList").c().b("isPresent", this.isPresent).b("minExperience", this.minExperience).b("rights", GradeRight.toDPObjectArray(this.rights)).b("grade", this.grade).a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here differs from the reader's switch. That does no harm because the reader
        // dispatches on tags, but every tag written here needs a matching case in CREATOR.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(48383);
        out.writeInt(this.minExperience);
        out.writeInt(18775);
        out.writeTypedArray(this.rights, flags);
        out.writeInt(47671);
        out.writeInt(this.grade);
        out.writeInt(-1);
    }

    public GradeRightList() {
        this.isPresent = true;
        this.minExperience = 0;
        this.rights = new GradeRight[0];
        this.grade = 0;
    }

}
