/*
 * Carries the inherited response status fields plus one nested UserPointAccount, and converts the
 * whole between a DPObject archive, an output DPObject and an Android Parcel. Nested conversion is
 * delegated: decode uses UserPointAccount.DECODER, toDPObject calls the account's toDPObject, and
 * the Parcel form treats the account as a Parcelable. The no-argument and flag constructors fill
 * data with an account marked not present. The depth constructor leaves data null once the depth
 * limit is reached.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class UserPointAccountRes extends PaipaiRes {

    /**
     * Token 19467 yields a present response, and any other token gives one with isPresent false.
     * In both cases data starts as an account whose isPresent is false.
     */
    public static final DecodingFactory<UserPointAccountRes> DECODER = new DecodingFactory<UserPointAccountRes>() {
        public UserPointAccountRes[] createArray(int size) {
            return new UserPointAccountRes[size];
        }

        public UserPointAccountRes createInstance(int token) {
            if (token == 19467) {
                return new UserPointAccountRes();
            }
            return new UserPointAccountRes(false);
        }
    };

    @SerializedName("data")
    public UserPointAccount data;

    /**
     * Reads tag/value pairs written by writeToParcel until the -1 marker. Each field is chosen by
     * tag, so write order does not matter.
     */
    public static final Parcelable.Creator<UserPointAccountRes> CREATOR = new Parcelable.Creator<UserPointAccountRes>() {
        public UserPointAccountRes createFromParcel(Parcel parcel) {
            UserPointAccountRes obj = new UserPointAccountRes();
            while(true) {
                switch(parcel.readInt()) {
                case 2633:
                    obj.isPresent = (parcel.readInt() == 1 ? true : false);
                    break;
                case 10847:
                    obj.timestamp = parcel.readLong();
                    break;
                case 42880:
                    obj.msg = parcel.readString();
                    break;
                case 44483:
                    obj.code = parcel.readInt();
                    break;
                case 61316:
                    // The nested account is read as a Parcelable, passing a SingleClassLoader
                    // built for UserPointAccount. This matches the writeParcelable call in
                    // writeToParcel.
                    obj.data = (UserPointAccount) parcel.readParcelable(new SingleClassLoader(UserPointAccount.class));
                    break;
                case -1:
                    return obj;
                }
            }
        }

        public UserPointAccountRes[] newArray(int size) {
            return new UserPointAccountRes[size];
        }
    };

    /**
     * data is an absent account rather than null, so toDPObject can read data.isPresent directly.
     */
    public UserPointAccountRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new UserPointAccount(false, 0);
    }

    public UserPointAccountRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.data = new UserPointAccount(false, 0);
    }

    // depth counts how deeply this instance is nested; nested defaults stop past a fixed depth
    public UserPointAccountRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        // Caps the chain of nested defaults. With depth 10, nextDepth is 11, so an account is
        // built and given depth 11. With depth 11, nextDepth is 12, the check fails, and data is
        // null.
        this.data = nextDepth < 12 ? new UserPointAccount(false, nextDepth) : null;
    }

    /**
     * A null or empty input gives null. Otherwise slots map one to one, and null entries stay
     * null.
     */
    public static DPObject[] toDPObjectArray(UserPointAccountRes[] array) {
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
     * Loops over member ids until one is zero or negative. The data id decodes the nested account
     * with UserPointAccount.DECODER, and unknown ids go to the decoder's default branch so later
     * fields are still read.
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
                case 10847:
                    this.timestamp = decoder.f();
                    break;
                case 42880:
                    this.msg = decoder.i();
                    break;
                case 44483:
                    this.code = decoder.e();
                    break;
                case 61316:
                    this.data = decoder.a(UserPointAccount.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * The nested account is passed as its own DPObject only when its isPresent flag is set; an
     * absent account is passed as null. data must be non-null here, because its flag is read
     * first.
     */
    public DPObject toDPObject() {
        return new DPObject("UserPointAccountRes")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("data", this.data.isPresent ? this.data.toDPObject() : null)
                .a();
    }

    /**
     * Writes tag then value for each field, the nested account through writeParcelable with the
     * same flags, and ends with the -1 marker CREATOR stops on.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(this.timestamp);
        out.writeInt(42880);
        out.writeString(this.msg);
        out.writeInt(44483);
        out.writeInt(this.code);
        out.writeInt(61316);
        out.writeParcelable(this.data, flags);
        out.writeInt(-1);
    }

}
