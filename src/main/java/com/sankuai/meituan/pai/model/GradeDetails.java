/*
 * Holds a user's grade profile: userId, grade, a double experience value, a headImg string, a
 * howToGetExperience string array, and two nested arrays of Medal and GradeMedal. It also carries
 * the inherited isPresent flag. Like the other models, it converts between Gson, a keyed archive
 * stream read by decode, a Parcel written by writeToParcel and read by CREATOR, and a DPObject.
 * The nested arrays are handed to the element types' own CREATOR, DECODER and toDPObjectArray, so
 * those classes must keep matching keys and formats on their side.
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

public class GradeDetails extends BasicModel {

    @SerializedName("headImg")
    public String headImg;

    @SerializedName("howToGetExperience")
    public String[] howToGetExperience;

    @SerializedName("allMedals")
    public Medal[] allMedals;

    @SerializedName("userMedals")
    public GradeMedal[] userMedals;

    @SerializedName("experience")
    public double experience;

    @SerializedName("grade")
    public int grade;

    @SerializedName("userId")
    public int userId;

    /**
     * createInstance yields a present object for type 18456 and an absent one, with isPresent
     * false, for any other type. Both start with empty arrays.
     */
    public static final DecodingFactory<GradeDetails> DECODER = new DecodingFactory<GradeDetails>() {
        public GradeDetails[] createArray(int size) {
            return new GradeDetails[size];
        }

        public GradeDetails createInstance(int type) {
            if (type == 18456) {
                return new GradeDetails();
            }
            return new GradeDetails(false);
        }
    };
    public static final Parcelable.Creator<GradeDetails> CREATOR = new Parcelable.Creator<GradeDetails>() {
        public GradeDetails createFromParcel(Parcel p) {
            // Any key absent from the parcel leaves that field at its constructor default, so
            // missing medal arrays stay zero-length rather than null.
            GradeDetails obj = new GradeDetails();
            while (true) {
                int i = p.readInt();
                if (i == -1) {
                    return obj;
                }
                if (i == 2633) {
                    obj.isPresent = p.readInt() == 1;
                } else if (i == 10916) {
                    obj.headImg = p.readString();
                } else if (i == 22472) {
                    // Both medal arrays are rebuilt through the element class's CREATOR, which
                    // pairs with writeTypedArray in writeToParcel.
                    obj.userMedals = p.createTypedArray(GradeMedal.CREATOR);
                } else if (i == 33388) {
                    obj.allMedals = p.createTypedArray(Medal.CREATOR);
                } else if (i == 41868) {
                    // experience is a double in this class, so it must stay readDouble here and
                    // writeDouble in writeToParcel.
                    obj.experience = p.readDouble();
                } else if (i == 47671) {
                    obj.grade = p.readInt();
                } else if (i == 57453) {
                    obj.userId = p.readInt();
                } else if (i == 65437) {
                    // howToGetExperience is read back with createStringArray, the counterpart of
                    // writeStringArray.
                    obj.howToGetExperience = p.createStringArray();
                }
            }
        }

        public GradeDetails[] newArray(int size) {
            return new GradeDetails[size];
        }
    };

    /**
     * The three arrays start at length zero and the numbers at 0, so a fresh object holds no null
     * fields.
     */
    public GradeDetails() {
        this.isPresent = true;
        this.headImg = "";
        this.howToGetExperience = new String[0];
        this.allMedals = new Medal[0];
        this.userMedals = new GradeMedal[0];
        this.experience = 0.0;
        this.grade = 0;
        this.userId = 0;
    }

    public GradeDetails(boolean isPresent) {
        this.isPresent = isPresent;
        this.headImg = "";
        this.howToGetExperience = new String[0];
        this.allMedals = new Medal[0];
        this.userMedals = new GradeMedal[0];
        this.experience = 0.0;
        this.grade = 0;
        this.userId = 0;
    }

    public GradeDetails(boolean isPresent, int index) {
        int next = index + 1;
        this.isPresent = isPresent;
        this.headImg = "";
        this.howToGetExperience = new String[0];
        this.allMedals = new Medal[0];
        this.userMedals = new GradeMedal[0];
        this.experience = 0.0;
        this.grade = 0;
        this.userId = 0;
    }

    /**
     * Null or zero-length input returns null, and a null element becomes a null DPObject at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(GradeDetails[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objs = new DPObject[array.length];
        for (int i = 0; i < objs.length; i++) {
            if (array[i] != null) {
                objs[i] = array[i].toDPObject();
            } else {
                objs[i] = null;
            }
        }
        return objs;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Decoding continues while this value is positive. Each case assigns one field, the
            // nested arrays use the DECODER of GradeMedal or Medal, and any other value goes to
            // decoder.k().
            int key = decoder.l();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.d();
                        break;
                    case 10916:
                        this.headImg = decoder.i();
                        break;
                    case 22472:
                        this.userMedals = decoder.c(GradeMedal.DECODER);
                        break;
                    case 33388:
                        this.allMedals = decoder.c(Medal.DECODER);
                        break;
                    case 41868:
                        this.experience = decoder.g();
                        break;
                    case 47671:
                        this.grade = decoder.e();
                        break;
                    case 57453:
                        this.userId = decoder.e();
                        break;
                    case 65437:
                        this.howToGetExperience = decoder.q();
                        break;
                    default:
                        decoder.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // The medal arrays are first turned into DPObject arrays by Medal.toDPObjectArray and
        // GradeMedal.toDPObjectArray, and only then added under their labels.
        return new DPObject("GradeDetails").c().b("isPresent", this.isPresent).b("headImg", this.headImg).a("howToGetExperience", this.howToGetExperience).b("allMedals", Medal.toDPObjectArray(this.allMedals)).b("userMedals", GradeMedal.toDPObjectArray(this.userMedals)).b("experience", this.experience).b("grade", this.grade).b("userId", this.userId).a();
    }

    /**
     * flags is forwarded to both writeTypedArray calls, which pass it on to each element's own
     * parceling. The final -1 marks the end of this object only, after the nested arrays have been
     * written in full.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10916);
        out.writeString(this.headImg);
        out.writeInt(65437);
        out.writeStringArray(this.howToGetExperience);
        out.writeInt(33388);
        out.writeTypedArray(this.allMedals, flags);
        out.writeInt(22472);
        out.writeTypedArray(this.userMedals, flags);
        out.writeInt(41868);
        out.writeDouble(this.experience);
        out.writeInt(47671);
        out.writeInt(this.grade);
        out.writeInt(57453);
        out.writeInt(this.userId);
        out.writeInt(-1);
    }
}
