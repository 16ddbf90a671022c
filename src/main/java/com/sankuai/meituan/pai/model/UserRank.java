/*
 * Holds one user record (id, user number, name and income as text) and moves it between three
 * forms: the archive decoder fills fields by numeric key, toDPObject builds a named DPObject, and
 * the Parcelable pair writes and reads tag/value pairs. All three carry the same five fields,
 * including the inherited isPresent flag. Income stays a string defaulting to "0.00", so nothing
 * here parses or formats money.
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

public class UserRank extends BasicModel {

    /**
     * createInstance gives a fully present instance only when the type code is 49472; any other
     * code yields an instance with isPresent false, which toDPObject and writeToParcel still carry
     * through.
     */
    public static final DecodingFactory<UserRank> DECODER = new DecodingFactory<UserRank>() {
        @Override
        public UserRank[] createArray(int size) {
            return new UserRank[size];
        }

        @Override
        public UserRank createInstance(int type) {
            if (type == 49472) {
                return new UserRank();
            }
            return new UserRank(false);
        }
    };

    public static final Parcelable.Creator<UserRank> CREATOR = new Parcelable.Creator<UserRank>() {
        @Override
        public UserRank createFromParcel(Parcel source) {
            UserRank obj = new UserRank();
            while (true) {
                int i = source.readInt();
                if (-1 == i) {
                    return obj;
                }
                switch (i) {
                    case 2633: // isPresent
                        // The flag travels as an int; only 1 reads back as true, any other value
                        // as false.
                        obj.isPresent = source.readInt() == 1;
                        continue;
                    case 3308: // userName
                        obj.userName = source.readString();
                        continue;
                    case 6336: // income
                        obj.income = source.readString();
                        continue;
                    case 57453: // userId
                        obj.userId = source.readInt();
                        continue;
                    case 57543: // userNo
                        obj.userNo = source.readString();
                        continue;
                }
            }
        }

        @Override
        public UserRank[] newArray(int size) {
            return new UserRank[size];
        }
    };

    @SerializedName("userNo")
    public String userNo;

    @SerializedName("income")
    public String income;

    /**
     * 用户名
     * <p>
     * Type: String
     * </p>
     */
    @SerializedName("userName")
    public String userName;

    @SerializedName("userId")
    public int userId;

    /**
     * Strings start empty or "0.00" rather than null, so a record read from a stream that omits a
     * field still has usable text.
     */
    public UserRank() {
        this.isPresent = true;
        this.userNo = "";
        this.income = "0.00";
        this.userName = "";
        this.userId = 0;
    }

    public UserRank(boolean isPresent) {
        this.isPresent = isPresent;
        this.userNo = "";
        this.income = "0.00";
        this.userName = "";
        this.userId = 0;
    }

    public UserRank(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.userNo = "";
        this.income = "0.00";
        this.userName = "";
        this.userId = 0;
    }

    /**
     * A null or zero-length input returns null, not an empty array. Otherwise each slot maps
     * through toDPObject, and null slots stay null at the same index, e.g. {a, null} gives
     * {a.toDPObject(), null}.
     */
    public static DPObject[] toDPObjectArray(UserRank[] array) {
        if (array != null && array.length > 0) {
            DPObject[] dpArray = new DPObject[array.length];
            int N = array.length;
            for (int i = 0; i < N; i++) {
                if (array[i] != null) {
                    dpArray[i] = array[i].toDPObject();
                } else {
                    dpArray[i] = null;
                }
            }
            return dpArray;
        } else {
            return null;
        }
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Runs until the key is zero or negative. Each known key overwrites its field, and any
        // other key falls to the default branch so decoding continues past fields this class does
        // not know. Fields never seen keep their prior values.
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: // isPresent
                    isPresent = decoder.d();
                    continue;
                case 3308: // userName
                    userName = decoder.i();
                    continue;
                case 6336: // income
                    income = decoder.i();
                    continue;
                case 57453: // userId
                    userId = decoder.e();
                    continue;
                case 57543: // userNo
                    userNo = decoder.i();
                    continue;
                default:
                    decoder.k();
                    continue;
            }
        }
    }

    public DPObject toDPObject() {
        // Emits the five fields under the same names used in the JSON annotations, so both forms
        // share field names.
        return new DPObject("UserRank").c()
                .b("isPresent", isPresent)
                .b("userNo", userNo)
                .b("income", income)
                .b("userName", userName)
                .b("userId", userId)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every value is preceded by the int tag that CREATOR switches on. The trailing -1 is the
        // only thing that ends the reader's loop, so it must stay last.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(57543);
        dest.writeString(userNo);
        dest.writeInt(6336);
        dest.writeString(income);
        dest.writeInt(3308);
        dest.writeString(userName);
        dest.writeInt(57453);
        dest.writeInt(userId);
        dest.writeInt(-1);
    }
}
