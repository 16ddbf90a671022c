/*
 * Carries one user's grade record (experience as a double, grade and user id as ints) and converts
 * it among three forms: fields filled by the archive decode loop, a DPObject from toDPObject, and
 * an Android Parcel. Decode and the Parcel path use the same fixed int tag for each field.
 * writeToParcel ends its tag-value pairs with -1, which is what stops CREATOR's read loop. The
 * isPresent flag from BasicModel is true in the no-argument constructor and taken from the
 * argument in the others.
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

public class MyGrade extends BasicModel {

    public static final DecodingFactory<MyGrade> DECODER = new DecodingFactory<MyGrade>() {

        public MyGrade[] createArray(int size) {
            return new MyGrade[size];
        }

        // Type 48819 yields a present record; any other type yields one with isPresent false and
        // all numbers at zero.
        public MyGrade createInstance(int type) {
            if (type == 48819) {
                return new MyGrade();
            }
            return new MyGrade(false);
        }
    };

    public static final Parcelable.Creator<MyGrade> CREATOR = new Parcelable.Creator<MyGrade>() {

        @Override
        public MyGrade[] newArray(int size) {
            return new MyGrade[size];
        }

        @Override
        public MyGrade createFromParcel(Parcel source) {
            // Starts from the no-argument defaults, so a tag missing from the parcel leaves its
            // field at zero and isPresent true.
            MyGrade obj = new MyGrade();
            while (true) {
                // Each pass reads one tag and then the value it names; every tag writeToParcel
                // writes has a branch here, so the order of pairs is free.
                int i = source.readInt();
                if (i == -1) {
                    break;
                } else if (i == 2633) {
                    // The flag travels as an int: 1 means true, anything else false.
                    obj.isPresent = source.readInt() == 1;
                } else if (i == 41868) {
                    obj.experience = source.readDouble();
                } else if (i == 47671) {
                    obj.grade = source.readInt();
                } else if (i == 57453) {
                    obj.userId = source.readInt();
                }
            }
            return obj;
        }
    };

    /**
     * Null or empty input returns null, not an empty array; null elements stay null, so [g, null]
     * becomes [g.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(MyGrade[] array) {
        DPObject[] dps = null;
        if (array != null && array.length > 0) {
            dps = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dps[i] = array[i].toDPObject();
                } else {
                    dps[i] = null;
                }
            }
        }
        return dps;
    }


    /**
     * 经验
     */
    @SerializedName("experience")
    public double experience;

    /**
     * 等级
     */
    @SerializedName("grade")
    public int grade;

    /**
     * 用户ID
     */
    @SerializedName("userId")
    public int userId;

    public MyGrade() {
        this.isPresent = true;
        this.experience = 0.0;
        this.grade = 0;
        this.userId = 0;
    }

    public MyGrade(boolean isPresent) {
        this.isPresent = isPresent;
        this.experience = 0.0;
        this.grade = 0;
        this.userId = 0;
    }

    public MyGrade(boolean isPresent, int index) {
        index += 1;
        this.isPresent = isPresent;
        this.experience = 0.0;
        this.grade = 0;
        this.userId = 0;

    }


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until a key of zero or less; each key picks one field, so fields may come in any
        // order, and keys without a case go to the default branch.
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: {
                    this.isPresent = decoder.d();
                    break;
                }
    
                case 41868: {
                    this.experience = decoder.g();
                    break;
                }
    
                case 47671: {
                    this.grade = decoder.e();
                    break;
                }
    
                case 57453: {
                    this.userId = decoder.e();
                    break;
                }
    
                default:
                    decoder.k();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        return new DPObject("MyGrade")
                .c()
                .b("isPresent", isPresent)
                .b("experience", experience)
                .b("grade", grade)
                .b("userId", userId)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is preceded by the tag CREATOR matches on; the closing -1 ends its loop.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(41868);
        dest.writeDouble(this.experience);
        dest.writeInt(47671);
        dest.writeInt(this.grade);
        dest.writeInt(57453);
        dest.writeInt(this.userId);
        dest.writeInt(-1);
    }
}
