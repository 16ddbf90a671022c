/*
 * Describes one withdrawal account, such as an Alipay account or a bank card, with display fields,
 * an icon, a background URL and an audit status. It is Parcelable, so it can travel in an Intent
 * or Bundle. The constructor and writeToParcel form one fixed read/write sequence. type and status
 * are raw ints meant to be compared with the TYPE_* and STATUS_* constants. The setters do no
 * validation, so any other value is stored as it is.
 */
package com.sankuai.meituan.pai.model.datarequest.income.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

/**
 * 获取提现账户信息
 */
@JsonBean
public class GetCashAccountInfo implements Parcelable {

    public static final int TYPE_ALIPAY = 0;                // 支付宝
    public static final int TYPE_BANK = 1;                  // 银行卡

    public static final int STATUS_PROGRESS = 1;            // 审核中
    public static final int STATUS_SUCCESS = 2;             // 审核通过
    public static final int STATUS_FAIL = 3;                // 审核失败

    private int cardId;                 // 卡片 ID
    private int type;                   // type:  0-支付宝，1-银行卡
    private String account;             // 账户名
    private String lastNo;              // 尾号
    private String bankName;            // 开户行
    private String accountName;         // 持卡人姓名
    private String iconURL;             // icon图片地址
    private String androidBgURL;        // 银行卡背景(android)
    private int status;                 // 审核状态：1-审核中，2-通过，3-失败

    /**
     * These initializers run before the Parcel constructor body, which then overwrites both fields
     * with the parceled values. Otherwise they change only through the setters.
     */
    private int startColor = 0x7B7B7B;
    private int endColor = 0x939393;

    /**
     * Must read in exactly the order writeToParcel writes: two ints, six strings, then status,
     * startColor and endColor as ints. A field added to one method has to go into the other at the
     * same position, or every later read shifts and picks up the wrong values. The constructor is
     * protected, so outside code builds instances from a Parcel through CREATOR.
     */
    protected GetCashAccountInfo(Parcel in) {
        cardId = in.readInt();
        type = in.readInt();
        account = in.readString();
        lastNo = in.readString();
        bankName = in.readString();
        accountName = in.readString();
        iconURL = in.readString();
        androidBgURL = in.readString();
        status = in.readInt();
        startColor = in.readInt();
        endColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back. The six strings
        // may be null, since Parcel.writeString accepts null.
        dest.writeInt(cardId);
        dest.writeInt(type);
        dest.writeString(account);
        dest.writeString(lastNo);
        dest.writeString(bankName);
        dest.writeString(accountName);
        dest.writeString(iconURL);
        dest.writeString(androidBgURL);
        dest.writeInt(status);
        dest.writeInt(startColor);
        dest.writeInt(endColor);
    }

    @Override
    public int describeContents() {
        // Zero means the parceled data contains no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances. createFromParcel delegates to
     * the protected constructor, and newArray only allocates an empty typed array.
     */
    public static final Creator<GetCashAccountInfo> CREATOR = new Creator<GetCashAccountInfo>() {
        @Override
        public GetCashAccountInfo createFromParcel(Parcel in) {
            return new GetCashAccountInfo(in);
        }

        @Override
        public GetCashAccountInfo[] newArray(int size) {
            return new GetCashAccountInfo[size];
        }
    };

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLastNo() {
        return lastNo;
    }

    public void setLastNo(String lastNo) {
        this.lastNo = lastNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAndroidBgURL() {
        return androidBgURL;
    }

    public void setAndroidBgURL(String androidBgURL) {
        this.androidBgURL = androidBgURL;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }
}
