/*
 * Holds a sign-in result: point, position and a nested SolutionDetail. It can be read from an
 * Unarchiver stream (DECODER plus decode) or a Parcel (CREATOR), and written to a Parcel
 * (writeToParcel) or a DPObject (toDPObject). Both tagged formats are a run of int tags, each
 * followed by its field's value. The same tags serve both paths: 2633 for isPresent, 5524 for
 * solution, 21454 for point and 46523 for position. A tag change must therefore be made in every
 * read and write branch together.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class DailySignInResult extends BasicModel {
    public static final DecodingFactory<DailySignInResult> DECODER = new DecodingFactory<DailySignInResult>() {
        @Override
        public DailySignInResult[] createArray(int i) {
            return new DailySignInResult[i];
        }

        @Override
        public DailySignInResult createInstance(int i) {
            // Only 39433 yields the no-argument defaults with isPresent true. Any other argument,
            // for example 0, gives the same field values with isPresent false.
            return i == 39433 ? new DailySignInResult() : new DailySignInResult(false);
        }
    };
    public static final Parcelable.Creator<DailySignInResult> CREATOR = new Parcelable.Creator<DailySignInResult>() {
        @Override
        public DailySignInResult[] newArray(int i) {
            return new DailySignInResult[i];
        }

        @Override
        public DailySignInResult createFromParcel(Parcel parcel) {
            // Starting from the no-argument constructor means a tag missing from the parcel leaves
            // its field at the default, such as point 0 or the default solution.
            DailySignInResult dailySignInResult = new DailySignInResult();
            while (true) {
                int tag = parcel.readInt();
                // -1 is the marker writeToParcel appends last, and it is the loop's only exit, so
                // every parcel read here must end with it.
                if (tag == -1) {
                    return dailySignInResult;
                }
                // Fields are matched by tag rather than by position. So writeToParcel can emit
                // position before point while this switch lists point first.
                switch (tag) {
                    case 2633:
                        dailySignInResult.isPresent = parcel.readInt() == 1;
                        break;
                    case 5524:
                        dailySignInResult.solution = (SolutionDetail) parcel.readParcelable(new SingleClassLoader(SolutionDetail.class));
                        break;
                    case 21454:
                        dailySignInResult.point = parcel.readInt();
                        break;
                    case 46523:
                        dailySignInResult.position = parcel.readInt();
                        break;
                }
            }
        }
    };
    @SerializedName("point")
    public int point;
    @SerializedName("position")
    public int position;
    @SerializedName("solution")
    public SolutionDetail solution;

    /**
     * Turns an array of results into DPObjects, one per index, through each element's toDPObject.
     */
    public static DPObject[] toDPObjectArray(DailySignInResult[] results) {
        // Null and zero-length input both return null, not an empty array. Null entries stay null
        // at their index, so {a, null} becomes {a.toDPObject(), null}.
        if (results == null || results.length <= 0) {
            return null;
        }
        DPObject[] objects = new DPObject[results.length];
        for (int i = 0; i < results.length; i++) {
            if (results[i] != null) {
                objects[i] = results[i].toDPObject();
            } else {
                objects[i] = null;
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int tag = unarchiver.l();
            // A tag of zero or below ends decoding. Tags the switch does not list go to the
            // default branch, so the loop keeps reading instead of stopping.
            if (tag > 0) {
                switch (tag) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 5524:
                        this.solution = unarchiver.a(SolutionDetail.DECODER);
                        break;
                    case 21454:
                        this.point = unarchiver.e();
                        break;
                    case 46523:
                        this.position = unarchiver.e();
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

    /**
     * By default the result is present, point and position are 0, and solution is a SolutionDetail
     * built with (false, 0) rather than null.
     */
    public DailySignInResult() {
        this.isPresent = true;
        this.solution = new SolutionDetail(false, 0);
        this.position = 0;
        this.point = 0;
    }

    public DailySignInResult(boolean isPresent) {
        this.isPresent = isPresent;
        this.solution = new SolutionDetail(false, 0);
        this.position = 0;
        this.point = 0;
    }

    /**
     * depth is one more than i, and solution is built only while depth stays under 12. For
     * example, i = 10 gives depth 11 and a SolutionDetail built with (false, 11), while i = 11
     * gives depth 12 and a null solution.
     */
    public DailySignInResult(boolean isPresent, int i) {
        int depth = i + 1;
        this.isPresent = isPresent;
        this.solution = depth < 12 ? new SolutionDetail(false, depth) : null;
        this.position = 0;
        this.point = 0;
    }

    public DPObject toDPObject() {
        // The solution is converted only when its own isPresent is true; otherwise null is stored
        // under the "solution" key.
        return new DPObject("DailySignInResult").c().b("isPresent", this.isPresent).b("solution", this.solution.isPresent ? this.solution.toDPObject() : null).b("position", this.position).b("point", this.point).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Every value is preceded by the tag createFromParcel switches on, and -1 closes the
        // sequence. The nested solution is written with the same flags this call received.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(5524);
        parcel.writeParcelable(this.solution, i);
        parcel.writeInt(46523);
        parcel.writeInt(this.position);
        parcel.writeInt(21454);
        parcel.writeInt(this.point);
        parcel.writeInt(-1);
    }
}
