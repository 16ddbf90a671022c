/*
 * Wraps a wallet appeal history response: the inherited status fields (presence flag, timestamp,
 * message and code) plus one nested WalletAppealHistory in data. It moves between the same three
 * forms as the other models: the archive stream via decode, a Parcel via writeToParcel and
 * CREATOR, and a DPObject via toDPObject. The nested data object is read and written through its
 * own DECODER, Parcelable support and toDPObject, so changes to its keys belong in that class.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.SingleClassLoader;
import com.google.gson.annotations.SerializedName;

public class WalletAppealHistoryRes extends PaipaiRes {
    /**
     * Type code 41514 yields a present response; any other code yields one whose isPresent is
     * false.
     */
    public static final DecodingFactory<WalletAppealHistoryRes> DECODER = new DecodingFactory<WalletAppealHistoryRes>() {
        @Override
        public WalletAppealHistoryRes[] createArray(int count) {
            return new WalletAppealHistoryRes[count];
        }

        @Override
        public WalletAppealHistoryRes createInstance(int what) {
            return what == 41514 ? new WalletAppealHistoryRes() : new WalletAppealHistoryRes(false);
        }
    };
    public static final Creator<WalletAppealHistoryRes> CREATOR = new Creator<WalletAppealHistoryRes>() {
        @Override
        public WalletAppealHistoryRes createFromParcel(Parcel in) {
            WalletAppealHistoryRes object = new WalletAppealHistoryRes();
            // 字段按“键 + 值”写入，-1 为结束标记，未知键忽略
            while (true) {
                int key = in.readInt();
                if (key == -1) {
                    break;
                }
                switch (key) {
                    case 2633:
                        object.isPresent = in.readInt() == 1;
                        break;
                    case 10847:
                        // Read as a long to match writeLong under the same key; the two must agree
                        // in width or every later key would be read from the wrong position.
                        object.timestamp = in.readLong();
                        break;
                    case 42880:
                        object.msg = in.readString();
                        break;
                    case 44483:
                        object.code = in.readInt();
                        break;
                    case 61316:
                        // readParcelable rebuilds the nested object with the loader made for
                        // WalletAppealHistory; a null written by writeParcelable reads back as
                        // null and replaces the default placeholder.
                        object.data = (WalletAppealHistory) in.readParcelable(new SingleClassLoader(WalletAppealHistory.class));
                        break;
                }
            }
            return object;
        }

        @Override
        public WalletAppealHistoryRes[] newArray(int size) {
            return new WalletAppealHistoryRes[size];
        }
    };
    @SerializedName("data")
    public WalletAppealHistory data;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        int key;
        while ((key = in.readMemberHash()) > 0) {
            switch (key) {
                case 2633:
                    this.isPresent = in.readBoolean();
                    break;
                case 10847:
                    this.timestamp = in.readLong();
                    break;
                case 42880:
                    this.msg = in.readString();
                    break;
                case 44483:
                    this.code = in.readInt();
                    break;
                case 61316:
                    this.data = in.readObject(WalletAppealHistory.DECODER);
                    break;
                default:
                    // Skipping the value of an unknown tag keeps the stream aligned for the next
                    // readMemberHash.
                    in.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Keys and values alternate and -1 closes the object; the order here differs from the
        // reader's case order, which works because the reader dispatches on the key.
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

    /**
     * Null or empty input gives null; null slots stay null at the same index in the result.
     */
    public static DPObject[] toDpObjects(WalletAppealHistoryRes[] objects) {
        if (objects == null || objects.length == 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[objects.length];
        int i = 0;
        for (int length = objects.length; i < length; i++) {
            dpObjects[i] = objects[i] != null ? objects[i].toDPObject() : null;
        }
        return dpObjects;
    }

    @Override
    public DPObject toDPObject() {
        // data may be null here. A null data object, or one whose isPresent is false, is written
        // as null, not as an object.
        return new DPObject("WalletAppealHistoryRes")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putLong("timestamp", this.timestamp)
                .putString("msg", this.msg)
                .putInt("code", this.code)
                .putObject("data", this.data != null && this.data.isPresent ? this.data.toDPObject() : null)
                .generate();
    }

    public WalletAppealHistoryRes() {
        this.isPresent = true;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        // data starts as a non-present placeholder rather than null, so toDPObject writes null for
        // it until real data is read.
        this.data = new WalletAppealHistory(false, 0);
    }

    public WalletAppealHistoryRes(boolean isPresent) {
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = new WalletAppealHistory(false, 0);
    }

    /**
     * what is incremented before use and passed to the nested placeholder, which is built only
     * while the incremented value is below 12: what 0 gives new WalletAppealHistory(false, 1),
     * while what 11 becomes 12 and leaves data null.
     */
    public WalletAppealHistoryRes(boolean isPresent, int what) {
        what++;
        this.isPresent = isPresent;
        this.timestamp = 0;
        this.msg = "";
        this.code = 0;
        this.data = what < 12 ? new WalletAppealHistory(false, what) : null;
    }
}
