/*
 * Holds a user's penalty and account status: three integer status codes, a message and four
 * amounts kept as strings. The object moves between three forms. decode fills an instance from an
 * Unarchiver stream keyed by numeric field tags. toDPObject and toDPObjects build DPObject values
 * keyed by field name. writeToParcel and CREATOR carry the object through an Android Parcel.
 * decode and the Parcel path use the same numeric tag for each field, so a tag changed in one
 * place must be changed in all of them.
 */
package com.sankuai.meituan.pai.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class UserPunishInfoDo extends BasicModel {

    /**
     * The archive layer calls this factory to make instances. The number 1688 yields an instance
     * with isPresent true, and any other number yields one with isPresent false. Every other field
     * starts at the same defaults in both cases.
     */
    public static final DecodingFactory<UserPunishInfoDo> DECODER = new DecodingFactory<UserPunishInfoDo>() {
        @Override
        public UserPunishInfoDo createInstance(int i) {
            return (i == 1688) ? new UserPunishInfoDo() : new UserPunishInfoDo(false);
        }

        @Override
        public UserPunishInfoDo[] createArray(int i) {
            return new UserPunishInfoDo[i];
        }
    };

    /**
     * Null or empty input returns null, not an empty array. Otherwise the result has the same
     * length and null entries stay null at their index, so [a, null] becomes [a.toDPObject(),
     * null].
     */
    public static DPObject[] toDPObjects(UserPunishInfoDo[] userPunishInfoDos) {
        DPObject[] objs = null;
        if (userPunishInfoDos != null && userPunishInfoDos.length > 0) {
            objs = new DPObject[userPunishInfoDos.length];
            int size = userPunishInfoDos.length;
            for (int i = 0; i < size; i++) {
                if (userPunishInfoDos[i] != null) {
                    objs[i] = userPunishInfoDos[i].toDPObject();
                } else {
                    objs[i] = null;
                }
            }
        }
        return objs;
    }

    /**
     * Reads keys until one is zero or negative, and each known key sets one field. Fields whose
     * key never appears keep their constructor defaults. A key that appears twice leaves the later
     * value. Keys not listed here are passed to k() and the loop continues, so unknown fields in
     * the stream do not stop decoding.
     */
    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.l();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 2633: // isPresent
                    this.isPresent = unarchiver.d();
                    break;
                case 10252: // upgradeCardStatus
                    this.upgradeCardStatus = unarchiver.e();
                    break;
                case 33277: // payStatus
                    this.payStatus = unarchiver.e();
                    break;
                case 9972: // money
                    this.money = unarchiver.i();
                    break;
                case 9521: // punishMessage
                    this.punishMessage = unarchiver.i();
                    break;
                case 32740: // availableMoney
                    this.availableMoney = unarchiver.i();
                    break;
                case 14507: // deductedMoney
                    this.deductedMoney = unarchiver.i();
                    break;
                case 13282: // userPoint
                    this.userPoint = unarchiver.i();
                    break;
                case 50021: // faceAuditStatus
                    this.faceAuditStatus = unarchiver.e();
                    break;
                default:
                    unarchiver.k();
                    break;
            }
        }
    }

    /**
     * The DPObject labels each value with the field's name as a string, not its numeric tag. All
     * nine fields, including isPresent, are carried over.
     */
    public DPObject toDPObject() {
        return new DPObject("UserPunishInfoDo")
                .d()
                .b("isPresent", this.isPresent)
                .b("upgradeCardStatus", this.upgradeCardStatus)
                .b("faceAuditStatus", this.faceAuditStatus)
                .b("payStatus", this.payStatus)
                .b("punishMessage", this.punishMessage)
                .b("availableMoney", this.availableMoney)
                .b("deductedMoney", this.deductedMoney)
                .b("money", this.money)
                .b("userPoint", this.userPoint)
                .a();
    }

    /**
     * Statuses start at 0 and text fields at "", so no string field is null until something
     * assigns null to it.
     */
    public UserPunishInfoDo() {
        this.isPresent = true;
        this.upgradeCardStatus = 0;
        this.faceAuditStatus = 0;
        this.payStatus = 0;
        this.punishMessage = "";
        this.availableMoney = "";
        this.deductedMoney = "";
        this.money = "";
        this.userPoint = "";
    }

    /**
     * Used by DECODER for any number other than 1688, with isPresent passed as false.
     */
    public UserPunishInfoDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.upgradeCardStatus = 0;
        this.faceAuditStatus = 0;
        this.payStatus = 0;
        this.punishMessage = "";
        this.availableMoney = "";
        this.deductedMoney = "";
        this.money = "";
        this.userPoint = "";
    }

    public UserPunishInfoDo(boolean isPresent, int i) {
        this.isPresent = isPresent;
        this.upgradeCardStatus = 0;
        this.faceAuditStatus = 0;
        this.payStatus = 0;
        this.punishMessage = "";
        this.availableMoney = "";
        this.deductedMoney = "";
        this.money = "";
        this.userPoint = "";
    }

    public static final Parcelable.Creator<UserPunishInfoDo> CREATOR = new Parcelable.Creator<UserPunishInfoDo>() {

        @Override
        public UserPunishInfoDo createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, so a tag missing from the parcel leaves
            // isPresent true and the other fields at their defaults.
            UserPunishInfoDo info = new UserPunishInfoDo();
            while (true) {
                int i = source.readInt();
                // -1 is the end marker that writeToParcel writes last. Reading stops here even if
                // the parcel has more data after it.
                if (i == -1) {
                    return info;
                }
                switch (i) {
                    case 2633: // isPresent
                        // The flag travels as an int, and only 1 reads back as true. For example,
                        // writeToParcel writes 1 for true and 0 for false.
                        info.isPresent = source.readInt() == 1;
                        break;
                    case 10252: // upgradeCardStatus
                        info.upgradeCardStatus = source.readInt();
                        break;
                    case 33277: // payStatus
                        info.payStatus = source.readInt();
                        break;
                    case 9972: // money
                        info.money = source.readString();
                        break;
                    case 9521: // punishMessage
                        info.punishMessage = source.readString();
                        break;
                    case 32740: // availableMoney
                        info.availableMoney = source.readString();
                        break;
                    case 14507: // deductedMoney
                        info.deductedMoney = source.readString();
                        break;
                    case 13282: // userPoint
                        info.userPoint = source.readString();
                        break;
                    case 50021: // faceAuditStatus
                        info.faceAuditStatus = source.readInt();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public UserPunishInfoDo[] newArray(int size) {
            return new UserPunishInfoDo[size];
        }

    };

    /**
     * Writes each field as a tag followed by its value, then -1. The order differs from the switch
     * in CREATOR, and that is harmless because reading dispatches on the tag. What must match is
     * the value type for each tag: writeInt pairs with readInt and writeString pairs with
     * readString. A type mismatch shifts every later read. The flag argument is not used.
     */
    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);

        out.writeInt(10252);
        out.writeInt(this.upgradeCardStatus);

        out.writeInt(50021);
        out.writeInt(this.faceAuditStatus);

        out.writeInt(33277);
        out.writeInt(this.payStatus);

        out.writeInt(9521);
        out.writeString(this.punishMessage);

        out.writeInt(32740);
        out.writeString(this.availableMoney);

        out.writeInt(14507);
        out.writeString(this.deductedMoney);

        out.writeInt(9972);
        out.writeString(this.money);

        out.writeInt(13282);
        out.writeString(this.userPoint);

        // Without this marker, createFromParcel would keep reading past the object's data.
        out.writeInt(-1);
    }

    /*
     * upgradeCardStatus 顾客-商家身份升级结果
     */
    @SerializedName("upgradeCardStatus")
    public int upgradeCardStatus;

    /*
     * faceAuditStatus 人脸识别审核结果
     */
    @SerializedName("faceAuditStatus")
    public int faceAuditStatus;

    /*
     * payStatus 交定金结果
     */
    @SerializedName("payStatus")
    public int payStatus;

    /*
     * punishMessage 扣款提示
     */
    @SerializedName("punishMessage")
    public String punishMessage;

    /*
     * availableMoney 已经拍单收入的（可提现金额）
     */
    @SerializedName("availableMoney")
    public String availableMoney;

    /*
     * deductedMoney 已经被扣的钱(扣款之后需要及时把这部分钱显示出来之前已经扣过 并不代表这次需要扣)
     */
    @SerializedName("deductedMoney")
    public String deductedMoney;

    /*
     * money 提现不够之后 需要扣款的金额
     */
    @SerializedName("money")
    public String money;

    /*
     * userPoint 扣款时 信誉积分减几分，有扣款才显示，无扣款可以不显示
     */
    @SerializedName("userPoint")
    public String userPoint;

}
