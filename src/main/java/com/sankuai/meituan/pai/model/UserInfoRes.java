/*
 * Wraps a single PaiPaiUserInfo in a response that also sets timestamp, isPresent, msg and code,
 * fields this class assigns without declaring. The data moves between three forms: a Parcel of
 * tag/value pairs ended by -1, written by writeToParcel and read by CREATOR; an Unarchiver stream
 * read by decode; and a DPObject made by toDPObject. The nested object goes through
 * writeParcelable and readParcelable, and toDPObject includes it only when its own isPresent flag
 * is true.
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

public class UserInfoRes extends PaipaiRes {


    /**
     * Each constructor fills this with a PaiPaiUserInfo built with isPresent false. The exception
     * is the two-argument constructor once the depth reaches 12, where it is left null.
     */
    @SerializedName("data")
    public PaiPaiUserInfo data;

    public static final Parcelable.Creator<UserInfoRes> CREATOR = new Parcelable.Creator<UserInfoRes>() {

        @Override
        public UserInfoRes[] newArray(int size) {

            return new UserInfoRes[size];
        }

        @Override
        public UserInfoRes createFromParcel(Parcel source) {

            UserInfoRes mObject = new UserInfoRes();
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
                        // A SingleClassLoader for PaiPaiUserInfo is passed to readParcelable so
                        // the nested object is rebuilt as that class; this pairs with
                        // writeParcelable in writeToParcel.
                        mObject.data = source.readParcelable(new SingleClassLoader(PaiPaiUserInfo.class));
                        break;
                }
            }
        }
    };

    public static final DecodingFactory<UserInfoRes>  DECODER = new DecodingFactory<UserInfoRes>() {

        @Override
        public UserInfoRes[] createArray(int i) {

            return new UserInfoRes[i];
        }

        @Override
        public UserInfoRes createInstance(int i) {
            // Only 15352 gives an instance with isPresent true; any other argument gives isPresent
            // false.
            if (i == 15352) {
                return new UserInfoRes();
            } else {
                return new UserInfoRes(false);
            }
        }
    };

    /**
     * Null elements stay null at the same index. A null or zero-length input returns null instead
     * of an empty array.
     */
    public static DPObject[] toDPObjectArray(UserInfoRes[] array) {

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

    public UserInfoRes() {

        isPresent = true;
        timestamp = 0;
        msg = "";
        code = 0;
        data = new PaiPaiUserInfo(false, 0);
    }

    public UserInfoRes(boolean isPresent) {

        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        data = new PaiPaiUserInfo(false, 0);
    }

    public UserInfoRes(boolean isPresent, int i) {

        // Nested default instances stop after a fixed depth.
        int depth = i + 1;
        this.isPresent = isPresent;
        timestamp = 0;
        msg = "";
        code = 0;
        // For example, i = 0 gives depth 1 and a nested object built with 1, while i = 11 gives
        // depth 12 and data set to null, which ends the chain of nested defaults.
        data = depth < 12 ?  new PaiPaiUserInfo(false, depth)  : null;
    }

    /**
     * Reads tags until one is zero or negative. Each known tag sets one field and any other tag
     * goes to the default branch, so missing tags leave the constructor defaults in place.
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
                    // Replaces data with the object built through PaiPaiUserInfo.DECODER.
                    data = unarchiver.a(PaiPaiUserInfo.DECODER);
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    /**
     * The data key gets data.toDPObject() only when data.isPresent is true, and null otherwise.
     * data itself must be non-null here, because it is dereferenced.
     */
    public DPObject toDPObject() {

        return new DPObject("UserInfoRes")
                .c()
                .b("isPresent", isPresent)
                .d("timestamp", timestamp)
                .b("msg", msg)
                .b("code", code)
                .b("data", data.isPresent ? data.toDPObject()  : null)
                .a();
    }

    /**
     * Writes five tag/value pairs, the nested object through writeParcelable, and then the -1 that
     * stops the loop in CREATOR.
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
        out.writeParcelable(data, flags);
        out.writeInt(-1);
    }
}
