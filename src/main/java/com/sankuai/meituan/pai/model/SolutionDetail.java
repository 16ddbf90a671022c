/*
 * Carries two strings and an int (solutionDesc, solutionUrl, solutionType) plus the inherited
 * isPresent flag, and converts them between three forms: the archive stream read by decode, a
 * DPObject built by toDPObject, and an Android Parcel written by writeToParcel and read back by
 * CREATOR. Both binary readers loop over integer tags, assign the field each tag selects and stop
 * at an end marker. Fields can therefore arrive in any order, and a field whose tag is absent
 * keeps its constructor default. decode and the parcel format use the same tag number for each
 * field.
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

public class SolutionDetail extends BasicModel {
    /**
     * createInstance returns a present object only when its argument is 61101; any other value
     * gives one built with isPresent false.
     */
    public static final DecodingFactory<SolutionDetail> DECODER = new DecodingFactory<SolutionDetail>() {
        @Override
        public SolutionDetail[] createArray(int i) {
            return new SolutionDetail[i];
        }

        @Override
        public SolutionDetail createInstance(int i) {
            return i == 61101 ? new SolutionDetail() : new SolutionDetail(false);
        }
    };
    public static final Parcelable.Creator<SolutionDetail> CREATOR = new Parcelable.Creator<SolutionDetail>() {
        @Override
        public SolutionDetail createFromParcel(Parcel parcel) {
            // Starting from the no-arg constructor means isPresent is true and the strings are
            // empty unless the parcel carries their tags.
            SolutionDetail solutionDetail = new SolutionDetail();
            while (true) {
                int readInt = parcel.readInt();
                // -1 is the marker writeToParcel appends last, so the loop consumes tag/value
                // pairs until it sees it.
                if (readInt == -1) {
                    return solutionDetail;
                }
                switch (readInt) {
                    case 1506:
                        solutionDetail.solutionDesc = parcel.readString();
                        break;
                    case 2633:
                        // isPresent travels as an int: 1 reads as true, and 0 or any other value
                        // reads as false.
                        solutionDetail.isPresent = parcel.readInt() == 1;
                        break;
                    case 26141:
                        solutionDetail.solutionUrl = parcel.readString();
                        break;
                    case 45596:
                        solutionDetail.solutionType = parcel.readInt();
                        break;
                    // An unrecognised tag reads no value, so writer and reader must agree on the
                    // full tag set or the next value is taken as a tag.
                    default:
                        break;
                }
            }
        }

        @Override
        public SolutionDetail[] newArray(int i) {
            return new SolutionDetail[i];
        }
    };
    @SerializedName("solutionDesc")
    public String solutionDesc;
    @SerializedName("solutionUrl")
    public String solutionUrl;
    @SerializedName("solutionType")
    public int solutionType;

    /**
     * Empty strings and 0 are the values a field keeps when a parcel or archive omits its tag.
     */
    public SolutionDetail() {
        this.isPresent = true;
        this.solutionDesc = "";
        this.solutionUrl = "";
        this.solutionType = 0;
    }

    /**
     * Same defaults as the no-arg constructor, but the caller picks isPresent; DECODER calls this
     * with false.
     */
    public SolutionDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.solutionDesc = "";
        this.solutionUrl = "";
        this.solutionType = 0;
    }

    public SolutionDetail(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.solutionDesc = "";
        this.solutionUrl = "";
        this.solutionType = 0;
    }

    /**
     * A null or zero-length input gives null, not an empty array; otherwise the result has the
     * same length and null slots stay null, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(SolutionDetail[] details) {
        if (details == null || details.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[details.length];
        for (int i = 0; i < objects.length; i++) {
            if (details[i] != null) {
                objects[i] = details[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A tag of zero or below ends the object; any positive tag selects a field or falls to
            // the default branch.
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 1506:
                        this.solutionDesc = unarchiver.i();
                        break;
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 26141:
                        this.solutionUrl = unarchiver.i();
                        break;
                    case 45596:
                        this.solutionType = unarchiver.e();
                        break;
                    default:
                        // Unknown tags go to unarchiver.k() instead of ending the loop, so only a
                        // non-positive tag stops decoding.
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // Each field is added under its Java field name, in the same order writeToParcel uses.
        return new DPObject("SolutionDetail").c().b("isPresent", this.isPresent).b("solutionDesc", this.solutionDesc).b("solutionUrl", this.solutionUrl).b("solutionType", this.solutionType).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Every field is written as its tag then its value, ending with -1; with defaults the
        // stream is 2633,1,1506,"",26141,"",45596,0,-1. The reader dispatches on tags, so this
        // order need not match its switch.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(1506);
        parcel.writeString(this.solutionDesc);
        parcel.writeInt(26141);
        parcel.writeString(this.solutionUrl);
        parcel.writeInt(45596);
        parcel.writeInt(this.solutionType);
        parcel.writeInt(-1);
    }
}
