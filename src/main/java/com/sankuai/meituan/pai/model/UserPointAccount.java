/*
 * Wraps a single point count with a presence flag and converts it between a DPObject archive, an
 * output DPObject and an Android Parcel. decode and CREATOR each loop over numeric tags and set
 * the field each tag names, and writeToParcel writes those same tags. The tag for point must
 * therefore match in all three.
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

public class UserPointAccount extends BasicModel {

    /**
     * Token 13609 yields a present account. Any other token gives one with isPresent false, and
     * point stays 0 in both cases.
     */
    public static final DecodingFactory<UserPointAccount> DECODER = new DecodingFactory<UserPointAccount>() {
        public UserPointAccount[] createArray(int size) {
            return new UserPointAccount[size];
        }

        public UserPointAccount createInstance(int token) {
            if (token == 13609) {
                return new UserPointAccount();
            }
            return new UserPointAccount(false);
        }
    };

    @SerializedName("point")
    public int point;

    /**
     * Reads tag/value pairs written by writeToParcel until the -1 marker. isPresent arrives as an
     * int, and only 1 means true.
     */
    public static final Parcelable.Creator<UserPointAccount> CREATOR = new Parcelable.Creator<UserPointAccount>() {
        public UserPointAccount createFromParcel(Parcel parcel) {
            UserPointAccount obj = new UserPointAccount();
            while(true) {
                switch(parcel.readInt()) {
                case 2633:
                    obj.isPresent = (parcel.readInt() == 1 ? true : false);
                    break;
                case 21454:
                    obj.point = parcel.readInt();
                    break;
                case -1:
                    return obj;
                }
            }
        }

        public UserPointAccount[] newArray(int size) {
            return new UserPointAccount[size];
        }
    };

    /**
     * A default account is present and holds zero points.
     */
    public UserPointAccount() {
        this.isPresent = true;
        this.point = 0;
    }

    public UserPointAccount(boolean isPresent) {
        this.isPresent = isPresent;
        this.point = 0;
    }

    // depth counts how deeply this instance is nested inside other default models
    public UserPointAccount(boolean isPresent, int depth) {
        // point is 0 whatever depth is passed, as in the other constructors.
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.point = 0;
    }

    /**
     * A null or empty input gives null. Otherwise each slot maps one to one, and null entries stay
     * null.
     */
    public static DPObject[] toDPObjectArray(UserPointAccount[] array) {
        if(array == null || array.length <= 0) return null;
        DPObject[] dpobjArray = new DPObject[array.length];
        for(int i = 0, size = array.length; i < size; i++) {
            if(array[i] != null) {
                dpobjArray[i] = array[i].toDPObject();
            } else {
                dpobjArray[i] = null;
            }
        }
        return dpobjArray;
    }

    /**
     * Reads member ids until one is zero or negative. Ids other than the two known ones go to the
     * decoder's default branch, so decoding carries on past them.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.l();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 2633:
                    this.isPresent = decoder.d();
                    break;
                case 21454:
                    this.point = decoder.e();
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Passes both fields under their own names to a DPObject named UserPointAccount.
     */
    public DPObject toDPObject() {
        return new DPObject("UserPointAccount")
                .c()
                .b("isPresent", this.isPresent)
                .b("point", this.point)
                .a();
    }

    /**
     * Writes tag and value for isPresent, then for point, then the -1 marker without which CREATOR
     * would keep reading tags.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(21454);
        out.writeInt(this.point);
        out.writeInt(-1);
    }

}
