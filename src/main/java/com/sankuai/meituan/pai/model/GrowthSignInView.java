/*
 * Carries a model with a list of SolutionDetail entries, a position, an int array named signInList
 * and start and end date strings, and moves it between four forms: Gson JSON through the
 * SerializedName keys, an Unarchiver stream through decode, an Android Parcel through
 * writeToParcel and CREATOR, and a DPObject through toDPObject. Each field has one fixed integer
 * tag that both the parcel path and the archive path use, so 42558 means startDate in both.
 * writeToParcel emits tag-value pairs ended by -1, and the readers dispatch on each tag. Write
 * order is therefore free, but each tag must stay paired with its value type. Fields missing from
 * an input keep the constructor defaults.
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

public class GrowthSignInView extends BasicModel {

    /**
     * Builds instances for the archive path. createInstance gives an object with isPresent true
     * only for type 31002; any other type, for example 0, gives new GrowthSignInView(false).
     */
    public static final DecodingFactory<GrowthSignInView> DECODER = new DecodingFactory<GrowthSignInView>() {
        public GrowthSignInView[] createArray (int size) {
            return (new GrowthSignInView[size]);
        }

        public GrowthSignInView createInstance (int type) {
            return (type == 31002) ? new GrowthSignInView() :  new GrowthSignInView(false);
        }
    };

    @SerializedName("solutionList")
    public SolutionDetail[] solutionList;

    @SerializedName("position")
    public int position;

    @SerializedName("signInList")
    public int[] signInList;

    @SerializedName("endDate")
    public String endDate;

    @SerializedName("startDate")
    public String startDate;

    /**
     * Rebuilds an object written by writeToParcel. It reads a tag, stops at -1, and otherwise
     * reads the value type that tag carries. Because it starts from the no-arg constructor, any
     * field whose tag never appears keeps its empty default.
     */
    public static final Parcelable.Creator<GrowthSignInView> CREATOR = new Parcelable.Creator<GrowthSignInView>() {
        public GrowthSignInView createFromParcel (Parcel in) {
            GrowthSignInView obj = new GrowthSignInView();
            while (true) {
                int i = in.readInt();
                if (i == -1)
                    return obj;
                switch (i) {
                case 2633:
                    obj.isPresent = in.readInt() == 1;
                    break;
                case 18905:
                    obj.signInList = in.createIntArray();
                    break;
                case 21499:
                    // A null array written by writeTypedArray comes back null here and replaces
                    // the empty default array.
                    obj.solutionList = in.createTypedArray(SolutionDetail.CREATOR);
                    break;
                case 42558:
                    obj.startDate = in.readString();
                    break;
                case 42757:
                    obj.endDate = in.readString();
                    break;
                case 46523:
                    obj.position = in.readInt();
                    break;
                }
            }
        }

        public GrowthSignInView[] newArray (int size) {
            return (new GrowthSignInView[size]);
        }
    };

    /**
     * Converts the array element by element. A null or zero-length input returns null rather than
     * an empty array. A null element stays null at the same index, so [a, null] becomes
     * [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray (GrowthSignInView[] array) {
        DPObject[] dpObjectArray = null;
        if (array != null && array.length > 0) {
            dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; ++i) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            };
        };
        return dpObjectArray;
    }

    /**
     * Fills this object from the archive stream. It loops while arc.l() returns a positive value
     * and uses that value as the field tag, with the same tags as the parcel path. Fields whose
     * tag does not appear keep their current values.
     */
    public void decode (Unarchiver arc) throws ArchiveException {
        int i;
        while ((i = arc.l()) > 0) {
            switch (i) {
            case 2633:
                isPresent = arc.d();
                break;
            case 18905:
                signInList = arc.m();
                break;
            case 21499:
                solutionList = arc.c(SolutionDetail.DECODER);
                break;
            case 42558:
                startDate = arc.i();
                break;
            case 42757:
                endDate = arc.i();
                break;
            case 46523:
                position = arc.e();
                break;
            // Tags not listed above go to arc.k() instead of ending the loop, so reading continues
            // with the next tag.
            default:
                arc.k();
                break;
            }
        };
    }

    /**
     * The defaults are empty arrays and empty strings rather than null, so a fresh object can be
     * read without null checks.
     */
    public GrowthSignInView() {
        isPresent = true;
        solutionList = new SolutionDetail[0];
        position = 0;
        signInList = new int[0];
        endDate = "";
        startDate = "";
    }

    public GrowthSignInView(boolean isPresent) {
        this.isPresent = isPresent;
        solutionList = new SolutionDetail[0];
        position = 0;
        signInList = new int[0];
        endDate = "";
        startDate = "";
    }

    public GrowthSignInView(boolean isPresent, int sizeCount) {
        this.isPresent = isPresent;
        solutionList = new SolutionDetail[0];
        position = 0;
        signInList = new int[0];
        endDate = "";
        startDate = "";
    }

    /**
     * Records every field, including the inherited isPresent, under its JSON key name.
     * solutionList is converted first through SolutionDetail.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("GrowthSignInView").c().b("isPresent", isPresent).b("solutionList", SolutionDetail.toDPObjectArray(solutionList)).b("position", position).a("signInList", signInList).b("endDate", endDate).b("startDate", startDate).a();
    }

    /**
     * Each value is preceded by its tag, and the stream ends with -1, which is what stops
     * createFromParcel. For example, position 3 is written as 46523 and then 3. A new field needs
     * the same tag added to createFromParcel and decode.
     */
    public void writeToParcel (Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(21499);
        out.writeTypedArray(solutionList, flags);
        out.writeInt(46523);
        out.writeInt(position);
        out.writeInt(18905);
        out.writeIntArray(signInList);
        out.writeInt(42757);
        out.writeString(endDate);
        out.writeInt(42558);
        out.writeString(startDate);
        out.writeInt(-1);
    }
}
