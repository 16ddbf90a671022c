/*
 * Holds one page of message notifications with paging counters and the inherited response status
 * fields, and moves that state between three forms. decode fills fields from a DPObject archive by
 * looping over member ids. toDPObject builds a named DPObject from the same fields. writeToParcel
 * and CREATOR write and read an Android Parcel as tag/value pairs ended by -1. A field uses the
 * same numeric tag in decode, CREATOR and writeToParcel, so a tag change must be made in all
 * three.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class UserMsgListRes extends PaipaiRes {

    /**
     * Token 27200 yields a present instance through the no-argument constructor. Any other token,
     * such as 0, yields one whose isPresent is false. Every other field gets the same empty
     * defaults either way.
     */
    public static final DecodingFactory<UserMsgListRes> DECODER = new DecodingFactory<UserMsgListRes>() {
        public UserMsgListRes[] createArray(int size) {
            return new UserMsgListRes[size];
        }

        public UserMsgListRes createInstance(int token) {
            if (token == 27200) {
                return new UserMsgListRes();
            }
            return new UserMsgListRes(false);
        }
    };

    @SerializedName("totalPage")
    public int totalPage;

    @SerializedName("totalCount")
    public int totalCount;

    @SerializedName("pageSize")
    public int pageSize;

    @SerializedName("pageNo")
    public int pageNo;

    /**
     * Every constructor sets this to an empty array rather than null. decode and createFromParcel
     * then overwrite it with whatever the source holds.
     */
    @SerializedName("data")
    public MsgNotification[] data;

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. It starts from the present
     * defaults, reads an int tag, reads the value that tag names, and repeats until the -1 end
     * marker. Fields are chosen by tag, so reading does not depend on write order, which differs
     * from the case order here. A new field written to the Parcel also needs a case here, or its
     * value would be read as the next tag.
     */
    public static final Parcelable.Creator<UserMsgListRes> CREATOR = new Parcelable.Creator<UserMsgListRes>() {
        public UserMsgListRes createFromParcel(Parcel parcel) {
            UserMsgListRes obj = new UserMsgListRes();
            while(true) {
                switch(parcel.readInt()) {
                case 2633:
                    // The flag travels as an int, and only 1 reads as true, so 0 or any other
                    // value gives false.
                    obj.isPresent = (parcel.readInt() == 1 ? true : false);
                    break;
                case 9292:
                    obj.totalCount = parcel.readInt();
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
                case 45670:
                    obj.totalPage = parcel.readInt();
                    break;
                case 49174:
                    obj.pageNo = parcel.readInt();
                    break;
                case 58377:
                    obj.pageSize = parcel.readInt();
                    break;
                case 61316:
                    // Reads the array written by writeTypedArray, building each element through
                    // MsgNotification.CREATOR.
                    obj.data = parcel.createTypedArray(MsgNotification.CREATOR);
                    break;
                case -1:
                    return obj;
                }
            }
        }

        public UserMsgListRes[] newArray(int size) {
            return new UserMsgListRes[size];
        }
    };

    /**
     * Every field starts at an empty default, and data is a zero-length array rather than null, so
     * its length can be read without a null check.
     */
    public UserMsgListRes() {
        this.isPresent = true;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 0;
        this.data = new MsgNotification[0];
    }

    public UserMsgListRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 0;
        this.data = new MsgNotification[0];
    }

    // depth counts how deeply this instance is nested inside other default models
    public UserMsgListRes(boolean isPresent, int depth) {
        // Every field gets the same defaults as in the other constructors, whatever depth is
        // passed.
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.timestamp = 0L;
        this.msg = "";
        this.code = 0;
        this.totalPage = 0;
        this.totalCount = 0;
        this.pageSize = 0;
        this.pageNo = 0;
        this.data = new MsgNotification[0];
    }

    /**
     * Converts each element with toDPObject and keeps null slots as null. A null or empty input
     * gives null, not an empty array. For example, three items with the middle one null give a
     * three-slot result whose middle slot is null.
     */
    public static DPObject[] toDPObjectArray(UserMsgListRes[] array) {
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
     * Each pass takes the next member id, stops on zero or a negative id, and sets the field that
     * id names. Ids with no matching field go to the decoder's default branch instead of ending
     * the loop, so extra fields in the source do not stop decoding.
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
                case 9292:
                    this.totalCount = decoder.e();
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
                case 45670:
                    this.totalPage = decoder.e();
                    break;
                case 49174:
                    this.pageNo = decoder.e();
                    break;
                case 58377:
                    this.pageSize = decoder.e();
                    break;
                case 61316:
                    // Elements are decoded with MsgNotification.DECODER rather than this class's
                    // own factory.
                    this.data = decoder.c(MsgNotification.DECODER);
                    break;
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Builds a DPObject named UserMsgListRes and passes each field under its own name. The data
     * array goes through MsgNotification.toDPObjectArray, so an empty array is passed as null.
     */
    public DPObject toDPObject() {
        return new DPObject("UserMsgListRes")
                .c()
                .b("isPresent", this.isPresent)
                .d("timestamp", this.timestamp)
                .b("msg", this.msg)
                .b("code", this.code)
                .b("totalPage", this.totalPage)
                .b("totalCount", this.totalCount)
                .b("pageSize", this.pageSize)
                .b("pageNo", this.pageNo)
                .b("data", MsgNotification.toDPObjectArray(this.data))
                .a();
    }

    /**
     * Writes each field as a tag int followed by its value, then -1, the marker CREATOR stops on.
     * The order here need not match CREATOR's case order, since reading goes by tag.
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
        out.writeInt(45670);
        out.writeInt(this.totalPage);
        out.writeInt(9292);
        out.writeInt(this.totalCount);
        out.writeInt(58377);
        out.writeInt(this.pageSize);
        out.writeInt(49174);
        out.writeInt(this.pageNo);
        out.writeInt(61316);
        out.writeTypedArray(this.data, flags);
        out.writeInt(-1);
    }

}
