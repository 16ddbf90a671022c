/*
 * Describes a user's growth standing: grade, current and expected experience, binding and
 * authorization flags, a head image and a user id. It also nests an array of GradeStrategy and an
 * array of GradeRightList. decode walks an Unarchiver stream by integer tags and hands each nested
 * array to the DECODER of its element type. writeToParcel and CREATOR use the same tags for a
 * tag/value Parcel format that ends with -1, and nested arrays go through each element type's own
 * CREATOR. toDPObject builds a DPObject and converts both nested arrays through their
 * toDPObjectArray methods. The three paths have to stay in step field by field.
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

public class GrowthGradeInfo extends BasicModel {

    public static final DecodingFactory<GrowthGradeInfo> DECODER = new DecodingFactory<GrowthGradeInfo>() {
        @Override
        public GrowthGradeInfo[] createArray(int size) {
            return new GrowthGradeInfo[size];
        }

        // Only the type code 35762 gives an instance whose isPresent is true. Any other code gives
        // a not-present instance, with every field at its zero, false or empty default.
        @Override
        public GrowthGradeInfo createInstance(int type) {
            return type == 35762 ? new GrowthGradeInfo() : new GrowthGradeInfo(false);
        }
    };

    public static final Parcelable.Creator<GrowthGradeInfo> CREATOR = new Parcelable.Creator<GrowthGradeInfo>() {
        @Override
        public GrowthGradeInfo createFromParcel(Parcel in) {
            GrowthGradeInfo obj = new GrowthGradeInfo();
            // Reads tag/value pairs until -1. The switch has no default branch, so every tag must
            // be one that writeToParcel writes. Booleans arrive as ints and are true only for the
            // value 1. userId is read with readLong, matching the writeLong on the writing side,
            // so changing either width alone shifts every later read.
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2199:
                        obj.bindCardFlag = in.readInt() == 1;
                        break;
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 10916:
                        obj.headImg = in.readString();
                        break;
                    case 15398:
                        // createTypedArray rebuilds each element through GradeStrategy.CREATOR. A
                        // null array written on the other side comes back as null, not as the
                        // empty array set by the constructors.
                        obj.gradeStrategyList = in.createTypedArray(GradeStrategy.CREATOR);
                        break;
                    case 26732:
                        obj.authFlag = in.readInt() == 1;
                        break;
                    case 41868:
                        obj.experience = in.readInt();
                        break;
                    case 44431:
                        obj.expectExperience = in.readInt();
                        break;
                    case 47671:
                        obj.grade = in.readInt();
                        break;
                    case 57453:
                        obj.userId = in.readLong();
                        break;
                    case 64047:
                        // Each GradeRightList runs its own tag loop up to its own -1, so the
                        // nested -1 ends only that element and not this object.
                        obj.allGradeRights = in.createTypedArray(GradeRightList.CREATOR);
                        break;
                }
            }
        }

        @Override
        public GrowthGradeInfo[] newArray(int size) {
            return new GrowthGradeInfo[size];
        }
    };

    @SerializedName("bindCardFlag")
    public boolean bindCardFlag;

    @SerializedName("authFlag")
    public boolean authFlag;

    @SerializedName("expectExperience")
    public int expectExperience;

    @SerializedName("gradeStrategyList")
    public GradeStrategy[] gradeStrategyList;

    @SerializedName("allGradeRights")
    public GradeRightList[] allGradeRights;

    @SerializedName("headImg")
    public String headImg;

    @SerializedName("experience")
    public int experience;

    @SerializedName("grade")
    public int grade;

    @SerializedName("userId")
    public long userId;

    /**
     * DECODER uses this for type codes that do not match. Both nested arrays start empty rather
     * than null, and headImg starts as "".
     */
    public GrowthGradeInfo(boolean isPresent) {
        this.isPresent = isPresent;
        this.bindCardFlag = false;
        this.authFlag = false;
        this.expectExperience = 0;
        this.gradeStrategyList = new GradeStrategy[0];
        this.allGradeRights = new GradeRightList[0];
        this.headImg = "";
        this.experience = 0;
        this.grade = 0;
        this.userId = 0;
    }

    /**
     * GrowthGradeInfoRes calls this with a counter when it builds its default data object. Here
     * the counter does not affect any field.
     */
    public GrowthGradeInfo(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.bindCardFlag = false;
        this.authFlag = false;
        this.expectExperience = 0;
        this.gradeStrategyList = new GradeStrategy[0];
        this.allGradeRights = new GradeRightList[0];
        this.headImg = "";
        this.experience = 0;
        this.grade = 0;
        this.userId = 0;
    }

    /**
     * For null or zero-length input the result is null. A null entry stays null at its index, and
     * every other entry becomes its own toDPObject result.
     */
    public static DPObject[] toDPObjectArray(GrowthGradeInfo[] infos) {
        DPObject[] objects = null;
        if (!(infos == null || infos.length <= 0)) {
            objects = new DPObject[infos.length];
            int length = infos.length;
            for (int i = 0; i < length; i++) {
                if (infos[i] != null) {
                    objects[i] = infos[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
        }
        return objects;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // A key greater than zero picks one field. Zero or below returns, leaving any fields not
        // yet seen at their constructor defaults. For example, a stream that carries only grade
        // and experience leaves both arrays empty and headImg "". Keys with no case go to the
        // default branch, and the loop keeps reading.
        while (true) {
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2199:
                        this.bindCardFlag = unarchiver.d();
                        break;
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 10916:
                        this.headImg = unarchiver.i();
                        break;
                    case 15398:
                        // Nested arrays are decoded with the element class's own DECODER, which
                        // builds each element through that class's createInstance and then its
                        // decode.
                        this.gradeStrategyList = unarchiver.c(GradeStrategy.DECODER);
                        break;
                    case 26732:
                        this.authFlag = unarchiver.d();
                        break;
                    case 41868:
                        this.experience = unarchiver.e();
                        break;
                    case 44431:
                        this.expectExperience = unarchiver.e();
                        break;
                    case 47671:
                        this.grade = unarchiver.e();
                        break;
                    case 57453:
                        this.userId = unarchiver.f();
                        break;
                    case 64047:
                        this.allGradeRights = unarchiver.c(GradeRightList.DECODER);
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
        // The nested arrays go through their toDPObjectArray methods, so an empty array is stored
        // as null. userId, the one long field, is added with d() instead of b().
        return new DPObject("GrowthGradeInfo").c().b("isPresent", this.isPresent).b("bindCardFlag", this.bindCardFlag).b("authFlag", this.authFlag).b("expectExperience", this.expectExperience).b("gradeStrategyList", GradeStrategy.toDPObjectArray(this.gradeStrategyList)).b("allGradeRights", GradeRightList.toDPObjectArray(this.allGradeRights)).b("headImg", this.headImg).b("experience", this.experience).b("grade", this.grade).d("userId", this.userId).a();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes each field as a tag followed by its value, then -1. The order need not match the
        // reader's switch, because the reader dispatches on tags.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(2199);
        out.writeInt(this.bindCardFlag ? 1 : 0);
        out.writeInt(26732);
        out.writeInt(this.authFlag ? 1 : 0);
        out.writeInt(44431);
        out.writeInt(this.expectExperience);
        out.writeInt(15398);
        out.writeTypedArray(this.gradeStrategyList, flags);
        out.writeInt(64047);
        out.writeTypedArray(this.allGradeRights, flags);
        out.writeInt(10916);
        out.writeString(this.headImg);
        out.writeInt(41868);
        out.writeInt(this.experience);
        out.writeInt(47671);
        out.writeInt(this.grade);
        out.writeInt(57453);
        out.writeLong(this.userId);
        out.writeInt(-1);
    }

    public GrowthGradeInfo() {
        this.isPresent = true;
        this.bindCardFlag = false;
        this.authFlag = false;
        this.expectExperience = 0;
        this.gradeStrategyList = new GradeStrategy[0];
        this.allGradeRights = new GradeRightList[0];
        this.headImg = "";
        this.experience = 0;
        this.grade = 0;
        this.userId = 0;
    }

}
