/*
 * Holds the reply to a card verification notice, a text message plus an int code, and converts it
 * among archive decoding, DPObject and Parcel forms. decode and CREATOR both dispatch on per-field
 * int keys, while toDPObject and writeToParcel emit the same three fields, including the inherited
 * isPresent flag. A reply built by any constructor starts with an empty message and code 0.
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

public class VerifyCardNotifyRes extends BasicModel {

    /**
     * Type code 54582 produces a present reply; any other code produces one marked absent through
     * the one-argument constructor.
     */
    public static final DecodingFactory<VerifyCardNotifyRes> DECODER = new DecodingFactory<VerifyCardNotifyRes>() {
        @Override
        public VerifyCardNotifyRes[] createArray(int size) {
            return new VerifyCardNotifyRes[size];
        }

        @Override
        public VerifyCardNotifyRes createInstance(int type) {
            if (type == 54582) {
                return new VerifyCardNotifyRes();
            }
            return new VerifyCardNotifyRes(false);
        }
    };

    public static final Parcelable.Creator<VerifyCardNotifyRes> CREATOR = new Parcelable.Creator<VerifyCardNotifyRes>() {
        @Override
        public VerifyCardNotifyRes createFromParcel(Parcel source) {
            // Starts from a default reply and overwrites only the fields whose tags appear,
            // stopping at the -1 terminator. Because dispatch is by tag, writeToParcel may emit
            // fields in any order.
            VerifyCardNotifyRes obj = new VerifyCardNotifyRes();
            while (true) {
                int i = source.readInt();
                if (-1 == i) {
                    return obj;
                }
                switch (i) {
                    case 2633: // isPresent
                        // Written as 1 or 0; any value other than 1 decodes as false.
                        obj.isPresent = source.readInt() == 1;
                        continue;
                    case 42880: // msg
                        obj.msg = source.readString();
                        continue;
                    case 44483: // code
                        obj.code = source.readInt();
                        continue;
                }
            }
        }

        @Override
        public VerifyCardNotifyRes[] newArray(int size) {
            return new VerifyCardNotifyRes[size];
        }
    };

    /**
     * 消息
     * <p>
     * Type: String
     * </p>
     */
    @SerializedName("msg")
    public String msg;

    /**
     * 响应码
     * <p>
     * Type: int
     * </p>
     */
    @SerializedName("code")
    public int code;

    /**
     * Code 0 and an empty message are the defaults whenever a stream omits either field.
     */
    public VerifyCardNotifyRes() {
        this.isPresent = true;
        this.msg = "";
        this.code = 0;
    }

    public VerifyCardNotifyRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.msg = "";
        this.code = 0;
    }

    public VerifyCardNotifyRes(boolean isPresent, int depth) {
        int nextDepth = depth + 1;
        this.isPresent = isPresent;
        this.msg = "";
        this.code = 0;
    }

    /**
     * Returns null for both a null and an empty array; null elements are kept as null entries at
     * the same index.
     */
    public static DPObject[] toDPObjectArray(VerifyCardNotifyRes[] array) {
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
        // A key of zero or below ends the loop. Unrecognised keys go to the default branch rather
        // than failing, so extra server fields are tolerated. With keys 42880 then 0, only msg
        // changes and code keeps its value.
        while (true) {
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: // isPresent
                    isPresent = decoder.d();
                    continue;
                case 42880: // msg
                    msg = decoder.i();
                    continue;
                case 44483: // code
                    code = decoder.e();
                    continue;
                default:
                    decoder.k();
                    continue;
            }
        }
    }

    public DPObject toDPObject() {
        // Packs isPresent, msg and code under their field names into a DPObject named after the
        // class.
        return new DPObject("VerifyCardNotifyRes").c()
                .b("isPresent", isPresent)
                .b("msg", msg)
                .b("code", code)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag and value alternate so CREATOR can pair them up; removing the final -1 would leave
        // the reader looping past the data.
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(42880);
        dest.writeString(msg);
        dest.writeInt(44483);
        dest.writeInt(code);
        dest.writeInt(-1);
    }
}
