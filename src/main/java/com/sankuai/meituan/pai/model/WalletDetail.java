/*
 * Models one wallet record of seven string fields plus the inherited isPresent flag; amounts and
 * times are held as text, so nothing here does arithmetic on them. The class converts between
 * three forms. decode fills it from the archive format by member hash, writeToParcel and CREATOR
 * move it through an Android Parcel as tag and value pairs ended by -1, and toDPObject builds a
 * DPObject keyed by the JSON names. WalletDetailRes nests it as its data field and reads it
 * through DECODER.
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

public class WalletDetail extends BasicModel {
    public static final DecodingFactory<WalletDetail> DECODER = new DecodingFactory<WalletDetail>() {
        @Override
        public WalletDetail[] createArray(int i) {
            return new WalletDetail[i];
        }

        @Override
        public WalletDetail createInstance(int i) {
            // An argument of 7184 yields an instance with isPresent true, and any other value
            // gives isPresent false. Both start with every string field set to the empty string.
            return i == 7184 ? new WalletDetail() : new WalletDetail(false);
        }
    };
    public static final Parcelable.Creator<WalletDetail> CREATOR = new Parcelable.Creator<WalletDetail>() {
        @Override
        public WalletDetail[] newArray(int i) {
            return new WalletDetail[i];
        }

        @Override
        public WalletDetail createFromParcel(Parcel parcel) {
            // Starting from the no-argument constructor means a field whose tag never appears
            // keeps the empty string, and isPresent stays true unless its own tag is read.
            WalletDetail walletDetail = new WalletDetail();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt == -1) {
                    return walletDetail;
                }
                // Tags are matched case by case, so they may arrive in any order. writeToParcel
                // emits them in declaration order, not in the numeric order listed here.
                switch (readInt) {
                    case 2633:
                        walletDetail.isPresent = parcel.readInt() == 1;
                        break;
                    case 12602:
                        walletDetail.subType = parcel.readString();
                        break;
                    case 28599:
                        walletDetail.detailNo = parcel.readString();
                        break;
                    case 30354:
                        walletDetail.changeMoney = parcel.readString();
                        break;
                    case 36620:
                        walletDetail.type = parcel.readString();
                        break;
                    case 40366:
                        walletDetail.remainingMoney = parcel.readString();
                        break;
                    case 55034:
                        walletDetail.comment = parcel.readString();
                        break;
                    case 55413:
                        walletDetail.createTime = parcel.readString();
                        break;
                }
            }
        }
    };
    /**
     * Each SerializedName sets the Gson key equal to the field name with no alternates. Renaming a
     * Java field therefore keeps its JSON key only if value is left unchanged.
     */
    @SerializedName(alternate = {}, value = "comment")
    public String comment;
    @SerializedName(alternate = {}, value = "createTime")
    public String createTime;
    @SerializedName(alternate = {}, value = "subType")
    public String subType;
    @SerializedName(alternate = {}, value = "type")
    public String type;
    @SerializedName(alternate = {}, value = "detailNo")
    public String detailNo;
    @SerializedName(alternate = {}, value = "remainingMoney")
    public String remainingMoney;
    @SerializedName(alternate = {}, value = "changeMoney")
    public String changeMoney;

    /**
     * Every string starts as the empty string rather than null, so toDPObject and writeToParcel
     * get non-null values unless something later assigns null.
     */
    public WalletDetail() {
        this.isPresent = true;
        this.comment = "";
        this.createTime = "";
        this.subType = "";
        this.type = "";
        this.detailNo = "";
        this.remainingMoney = "";
        this.changeMoney = "";
    }

    public WalletDetail(boolean isPresent) {
        this.isPresent = isPresent;
        this.comment = "";
        this.createTime = "";
        this.subType = "";
        this.type = "";
        this.detailNo = "";
        this.remainingMoney = "";
        this.changeMoney = "";
    }

    /**
     * WalletDetailRes calls this with its counter. The counter changes no field here, so the
     * result matches WalletDetail(isPresent).
     */
    public WalletDetail(boolean isPresent, int i) {
        i++;
        this.isPresent = isPresent;
        this.comment = "";
        this.createTime = "";
        this.subType = "";
        this.type = "";
        this.detailNo = "";
        this.remainingMoney = "";
        this.changeMoney = "";
    }

    /**
     * A null or empty input returns null instead of an empty array. Null elements map to null at
     * the same index; every other element goes through its own toDPObject.
     */
    public static DPObject[] toDPObjectArray(WalletDetail[] walletDetailArr) {
        if (walletDetailArr == null || walletDetailArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[walletDetailArr.length];
        int length = walletDetailArr.length;
        for (int i = 0; i < length; i++) {
            if (walletDetailArr[i] != null) {
                dPObjectArr[i] = walletDetailArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Every member is read with i() except isPresent, which is read with d(). A hash of
            // zero or below returns, and an unlisted positive hash goes to k().
            int memberHash = unarchiver.l();
            if (memberHash > 0) {
                switch (memberHash) {
                    case 2633:
                        this.isPresent = unarchiver.d();
                        break;
                    case 12602:
                        this.subType = unarchiver.i();
                        break;
                    case 28599:
                        this.detailNo = unarchiver.i();
                        break;
                    case 30354:
                        this.changeMoney = unarchiver.i();
                        break;
                    case 36620:
                        this.type = unarchiver.i();
                        break;
                    case 40366:
                        this.remainingMoney = unarchiver.i();
                        break;
                    case 55034:
                        this.comment = unarchiver.i();
                        break;
                    case 55413:
                        this.createTime = unarchiver.i();
                        break;
                    default:
                        unarchiver.k();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public DPObject toDPObject() {
        // Passes all eight values through b(...) with no null checks, under the same keys that the
        // SerializedName annotations use.
        return new DPObject("WalletDetail").c().b("isPresent", this.isPresent).b("comment", this.comment).b("createTime", this.createTime).b("subType", this.subType).b("type", this.type).b("detailNo", this.detailNo).b("remainingMoney", this.remainingMoney).b("changeMoney", this.changeMoney).a();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // After isPresent, the wire order is comment, createTime, subType, type, detailNo,
        // remainingMoney, then changeMoney. CREATOR accepts any order because each value follows
        // its own tag, and the closing -1 stops its loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(55034);
        parcel.writeString(this.comment);
        parcel.writeInt(55413);
        parcel.writeString(this.createTime);
        parcel.writeInt(12602);
        parcel.writeString(this.subType);
        parcel.writeInt(36620);
        parcel.writeString(this.type);
        parcel.writeInt(28599);
        parcel.writeString(this.detailNo);
        parcel.writeInt(40366);
        parcel.writeString(this.remainingMoney);
        parcel.writeInt(30354);
        parcel.writeString(this.changeMoney);
        parcel.writeInt(-1);
    }
}
