/*
 * Represents a response whose payload is a single boolean, alongside timestamp, isPresent, msg and
 * code, which this class assigns but does not declare. writeToParcel and CREATOR exchange the
 * fields as tag/value pairs closed by -1. decode reads the same tags from an Unarchiver, and
 * toDPObject copies them into a DPObject. The payload is a primitive, so no nested CREATOR or
 * DECODER is involved, and every constructor sets it to false.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class UserLoginLogRes extends PaipaiRes {


    /**
     * Travels in a parcel as an int: 1 for true, 0 for false.
     */
    @SerializedName("data")
    public boolean data;

    public static final Parcelable.Creator<UserLoginLogRes> CREATOR = new Parcelable.Creator<UserLoginLogRes>() {

        @Override
        public UserLoginLogRes[] newArray(int size) {

            return new UserLoginLogRes[size];
        }

        // Begins from the default constructor, so a field whose tag is not present keeps its
        // default. The loop returns on -1.
        @Override
        public UserLoginLogRes createFromParcel(Parcel source) {

            UserLoginLogRes mObject = new UserLoginLogRes();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return mObject;
                }
                switch (i) {
                    case 10847:
                        mObject.timestamp = source.readLong();
                        break;
                    case  2633:
                        mObject.isPresent = source.readInt() == 1;
                        break;
                    case  42880:
                        mObject.msg = source.readString();
                        break;
                    case  44483:
                        mObject.code = source.readInt();
                        break;
                    case  61316:
                        // Only an exact 1 reads as true; any other int gives false.
                        mObject.data = source.readInt() == 1;
                        break;
                }
            }
        }
    };

    public static final DecodingFactory<UserLoginLogRes>  DECODER = new DecodingFactory<UserLoginLogRes>() {

        @Override
        public UserLoginLogRes[] createArray(int i) {

            return new UserLoginLogRes[i];
        }

        @Override
        public UserLoginLogRes createInstance(int i) {
            // Only 15950 gives an instance with isPresent true; any other argument gives a
            // response with isPresent false.
            if (i == 15950) {
                return new UserLoginLogRes();
            } else {
                return new UserLoginLogRes(false);
            }
        }
    };

    /**
     * Keeps null elements as null at the same index, and returns null for a null or zero-length
     * array. For example, an array of one response gives a one-element DPObject array.
     */
    public static DPObject[] toDPObjectArray(UserLoginLogRes[] array) {

        if (array != null && array.length > 0) {
            DPObject[] objects = new DPObject[array.length];
            int i = 0;
            for (int length = array.length; i < length; i++) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }
            }
            return objects;
        }
        return null;
    }

    /**
     * The default is a present response with zero timestamp and code, an empty msg, and data
     * false.
     */
    public UserLoginLogRes() {

        isPresent = true;
        timestamp = 0;
        msg = "";
        code = 0;
        data = false;
    }

    public UserLoginLogRes(boolean isPresent) {

        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        data = false;
    }

    /**
     * Produces the same state as the one-argument constructor.
     */
    public UserLoginLogRes(boolean isPresent, int i) {
        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        data = false;
    }

    /**
     * Stops at the first tag that is zero or negative. Each listed tag sets one field, and any
     * other tag goes to the default branch.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {

        while (true) {
            int i = unarchiver.l();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 10847:
                    timestamp = unarchiver.f();
                    break;
                case  2633:
                    isPresent = unarchiver.d();
                    break;
                case  42880:
                    msg = unarchiver.i();
                    break;
                case  44483:
                    code = unarchiver.e();
                    break;
                case  61316:
                    data = unarchiver.d();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    /**
     * Stores each field under a key matching its field name, with data as a plain boolean.
     */
    public DPObject toDPObject() {

        return new DPObject("UserLoginLogRes")
                .c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", data)
                .a();
    }

    /**
     * Writes isPresent, timestamp, msg, code and data, each preceded by its tag, then -1. The tags
     * must stay equal to those in CREATOR and decode, or the readers will not recognize them.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(10847);
        out.writeLong(timestamp);
        out.writeInt(42880);
        out.writeString(msg);
        out.writeInt(44483);
        out.writeInt(code);
        out.writeInt(61316);
        out.writeInt(data ? 1 : 0);
        out.writeInt(-1);
    }
}
