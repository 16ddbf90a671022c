/*
 * Holds one wallet appeal history entry, a wallet list item that also carries a list of related
 * items, and converts it between three forms: the archive stream read by decode, an Android Parcel
 * written by writeToParcel and rebuilt by CREATOR, and a DPObject built by toDPObject. Both binary
 * forms tag each value with an integer key, and the readers dispatch on that key, so the writer's
 * field order need not match the reader's case order. Every constructor fills the fields with
 * non-null defaults, so a reader that meets no tag for a field leaves an empty string, zero or an
 * empty array rather than null.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WalletAppealHistoryItem extends WalletListItem {
    /**
     * Archive factory: createInstance gives a present item only for type code 33935, and for any
     * other code an item whose isPresent is false, so callers can tell a matching record from a
     * placeholder.
     */
    public static final DecodingFactory<WalletAppealHistoryItem> DECODER = new DecodingFactory<WalletAppealHistoryItem>() {
        @Override
        public WalletAppealHistoryItem[] createArray(int count) {
            return new WalletAppealHistoryItem[count];
        }

        @Override
        public WalletAppealHistoryItem createInstance(int what) {
            return what == 33935 ? new WalletAppealHistoryItem() : new WalletAppealHistoryItem(false);
        }
    };
    public static final Creator<WalletAppealHistoryItem> CREATOR = new Creator<WalletAppealHistoryItem>() {
        @Override
        public WalletAppealHistoryItem createFromParcel(Parcel in) {
            // Starting from the default constructor means any key missing from the Parcel keeps
            // its default; a Parcel holding only the title pair and the end marker still yields
            // status 0 and an empty related list.
            WalletAppealHistoryItem object = new WalletAppealHistoryItem();
            // 字段按“键 + 值”写入，-1 为结束标记，未知键忽略
            while (true) {
                int key = in.readInt();
                if (key == -1) {
                    break;
                }
                switch (key) {
                    case 1343:
                        object.status = in.readInt();
                        break;
                    case 2633:
                        // Booleans travel as ints and only 1 reads as true, so any other stored
                        // value, 2 included, gives false.
                        object.isPresent = in.readInt() == 1;
                        break;
                    case 9420:
                        object.title = in.readString();
                        break;
                    case 28599:
                        object.detailNo = in.readString();
                        break;
                    case 30354:
                        object.changeMoney = in.readString();
                        break;
                    case 30559:
                        object.createDate = in.readString();
                        break;
                    case 36620:
                        object.type = in.readString();
                        break;
                    case 40366:
                        object.remainingMoney = in.readString();
                        break;
                    case 50364:
                        // Uses the element type's CREATOR to match writeTypedArray below; a null
                        // array written there comes back as null here, not as an empty array.
                        object.appealRelationItemList = in.createTypedArray(WalletListItem.CREATOR);
                        break;
                }
            }
            return object;
        }

        @Override
        public WalletAppealHistoryItem[] newArray(int size) {
            return new WalletAppealHistoryItem[size];
        }
    };
    @SerializedName("appealRelationItemList")
    public WalletListItem[] appealRelationItemList;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        int key;
        // Reads tags until readMemberHash returns zero or a negative value, which ends the member
        // list; the members may arrive in any order.
        while ((key = in.readMemberHash()) > 0) {
            switch (key) {
                case 1343:
                    this.status = in.readInt();
                    break;
                case 2633:
                    this.isPresent = in.readBoolean();
                    break;
                case 9420:
                    this.title = in.readString();
                    break;
                case 28599:
                    this.detailNo = in.readString();
                    break;
                case 30354:
                    this.changeMoney = in.readString();
                    break;
                case 30559:
                    this.createDate = in.readString();
                    break;
                case 36620:
                    this.type = in.readString();
                    break;
                case 40366:
                    this.remainingMoney = in.readString();
                    break;
                case 50364:
                    this.appealRelationItemList = in.readArray(WalletListItem.DECODER);
                    break;
                default:
                    // An unknown tag's value must be skipped too, otherwise the next
                    // readMemberHash would read value bytes as a tag.
                    in.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value is preceded by its key so createFromParcel can match it; the trailing -1 must
        // stay last or the reader loop would run past this object.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(1343);
        out.writeInt(this.status);
        out.writeInt(36620);
        out.writeString(this.type);
        out.writeInt(28599);
        out.writeString(this.detailNo);
        out.writeInt(30354);
        out.writeString(this.changeMoney);
        out.writeInt(40366);
        out.writeString(this.remainingMoney);
        out.writeInt(30559);
        out.writeString(this.createDate);
        out.writeInt(9420);
        out.writeString(this.title);
        out.writeInt(50364);
        out.writeTypedArray(this.appealRelationItemList, flags);
        out.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for both a null and an empty input; null elements map to
     * null at the same index, so [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDpObjects(WalletAppealHistoryItem[] objects) {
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
        // The related list is converted through WalletListItem.toDPObjectArray and stored under
        // appealRelationItemList, the same name its SerializedName annotation uses.
        return new DPObject("WalletAppealHistoryItem")
                .edit()
                .putBoolean("isPresent", this.isPresent)
                .putInt("status", this.status)
                .putString("type", this.type)
                .putString("detailNo", this.detailNo)
                .putString("changeMoney", this.changeMoney)
                .putString("remainingMoney", this.remainingMoney)
                .putString("createDate", this.createDate)
                .putString("title", this.title)
                .putArray("appealRelationItemList", WalletListItem.toDPObjectArray(this.appealRelationItemList))
                .generate();
    }

    /**
     * Default state used by CREATOR and by the archive factory for the matching type code:
     * present, status 0, empty strings and an empty related list.
     */
    public WalletAppealHistoryItem() {
        this.isPresent = true;
        this.status = 0;
        this.type = "";
        this.detailNo = "";
        this.changeMoney = "";
        this.remainingMoney = "";
        this.createDate = "";
        this.title = "";
        this.appealRelationItemList = new WalletListItem[0];
    }

    /**
     * Same defaults as the no-argument constructor but with the given presence flag; the archive
     * factory uses it with false for non-matching codes.
     */
    public WalletAppealHistoryItem(boolean isPresent) {
        this.isPresent = isPresent;
        this.status = 0;
        this.type = "";
        this.detailNo = "";
        this.changeMoney = "";
        this.remainingMoney = "";
        this.createDate = "";
        this.title = "";
        this.appealRelationItemList = new WalletListItem[0];
    }

    public WalletAppealHistoryItem(boolean isPresent, int what) {
        this.isPresent = isPresent;
        this.status = 0;
        this.type = "";
        this.detailNo = "";
        this.changeMoney = "";
        this.remainingMoney = "";
        this.createDate = "";
        this.title = "";
        this.appealRelationItemList = new WalletListItem[0];
    }
}
