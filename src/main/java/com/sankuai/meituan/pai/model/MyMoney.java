/*
 * Holds a user's wallet summary: income, tax and balance amounts kept as strings, bank card
 * details, hint and reward texts, and several int status codes. It converts among the archive
 * decode loop, a DPObject and an Android Parcel. Decode, createFromParcel and writeToParcel all
 * identify each field by the same fixed int tag. writeToParcel emits isPresent and then the fields
 * in declaration order, while decode and createFromParcel test tags in ascending numeric order;
 * the mismatch does not matter because reading is driven by each tag, not by position. Every
 * constructor gives amount fields "0.00", text fields "" and ints 0, so no String field starts
 * null.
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

/**
 * Plain data model whose fields are all public and mutable; the three constructors differ only in
 * how isPresent is set.
 */
public class MyMoney extends BasicModel {

    public static final DecodingFactory<MyMoney> DECODER = new DecodingFactory<MyMoney>() {

        public MyMoney[] createArray(int size) {
            return new MyMoney[size];
        }

        public MyMoney createInstance(int type) {
            // Type 55935 yields a present wallet; any other type yields one with isPresent false
            // but the same defaults.
            if (type == 55935) {
                return new MyMoney();
            }
            return new MyMoney(false);
        }
    };

    public static final Parcelable.Creator<MyMoney> CREATOR = new Parcelable.Creator<MyMoney>() {

        @Override
        public MyMoney[] newArray(int size) {
            return new MyMoney[size];
        }

        @Override
        public MyMoney createFromParcel(Parcel source) {
            // Built from the no-argument defaults, so a tag absent from the parcel leaves "0.00"
            // in an amount field and "" in a text field.
            MyMoney obj = new MyMoney();
            while (true) {
                // Reads a tag then its value until -1; each of the 18 tags writeToParcel writes
                // has a branch below, so its different write order does not matter.
                int i = source.readInt();
                if (i == -1) {
                    break;
                } else if (i == 2130) {
                    obj.titleHint = source.readString();
                } else if (i == 2633) {
                    // 1 maps to true; any other int maps to false.
                    obj.isPresent = source.readInt() == 1;
                } else if (i == 4238) {
                    obj.lastMonthIncome = source.readString();
                } else if (i == 8755) {
                    // Int fields use readInt and string fields readString, matching the writeInt
                    // or writeString call for the same tag in writeToParcel; a mismatched pair
                    // would shift every later read.
                    obj.userAuthStatus = source.readInt();
                } else if (i == 9379) {
                    obj.currMonthIncome = source.readString();
                } else if (i == 9393) {
                    obj.totalIncome = source.readString();
                } else if (i == 12440) {
                    obj.rankIncome = source.readString();
                } else if (i == 24701) {
                    obj.subHint = source.readString();
                } else if (i == 29405) {
                    obj.lastBankNo = source.readString();
                } else if (i == 32740) {
                    obj.availableMoney = source.readString();
                } else if (i == 33277) {
                    obj.payStatus = source.readInt();
                } else if (i == 36254) {
                    obj.cardStatus = source.readInt();
                } else if (i == 40081) {
                    obj.bankIconUrl = source.readString();
                } else if (i == 41082) {
                    obj.userAuthReward = source.readString();
                } else if (i == 44599) {
                    obj.cardId = source.readInt();
                } else if (i == 49066) {
                    obj.tax = source.readString();
                } else if (i == 59338) {
                    obj.bankName = source.readString();
                } else if (i == 59533) {
                    obj.rankingTag = source.readString();
                }
            }
            return obj;
        }
    };

    /**
     * Null or empty input returns null rather than an empty array; a null element leaves a null in
     * the same slot of the result.
     */
    public static DPObject[] toDPObjectArray(MyMoney[] array) {
        DPObject[] dps = null;
        if (array != null && array.length > 0) {
            dps = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dps[i] = array[i].toDPObject();
                } else {
                    dps[i] = null;
                }
            }
        }
        return dps;
    }


    /**
     * 最后使用的银行卡账号
     */
    @SerializedName("lastBankNo")
    public String lastBankNo;

    /**
     * 银行卡icon
     */
    @SerializedName("bankIconUrl")
    public String bankIconUrl;

    /**
     * 银行卡name
     */
    @SerializedName("bankName")
    public String bankName;

    /**
     * 实名认证奖励文案
     */
    @SerializedName("userAuthReward")
    public String userAuthReward;

    /**
     * Int status, 0 in every constructor; carried under tag 33277 in both decode and the Parcel.
     */
    @SerializedName("payStatus")
    public int payStatus;

    /**
     * Int status, 0 in every constructor; carried under tag 8755.
     */
    @SerializedName("userAuthStatus")
    public int userAuthStatus;

    /**
     * 副标题默认文案
     */
    @SerializedName("subHint")
    public String subHint;

    /**
     * 默认文案
     */
    @SerializedName("titleHint")
    public String titleHint;

    /**
     * Int status, 0 in every constructor; carried under tag 36254.
     */
    @SerializedName("cardStatus")
    public int cardStatus;

    /**
     * 银行卡ID
     */
    @SerializedName("cardId")
    public int cardId;

    /**
     * Amount kept as text like the income fields, defaulting to "0.00"; carried under tag 12440.
     */
    @SerializedName("rankIncome")
    public String rankIncome;

    /**
     * Plain text defaulting to "", unlike the neighbouring amount fields; carried under tag 59533.
     */
    @SerializedName("rankingTag")
    public String rankingTag;

    /**
     * 本月已结算
     */
    @SerializedName("currMonthIncome")
    public String currMonthIncome;

    /**
     * 上月收益
     */
    @SerializedName("lastMonthIncome")
    public String lastMonthIncome;

    /**
     * 累计收益
     */
    @SerializedName("totalIncome")
    public String totalIncome;

    /**
     * Amount kept as text, defaulting to "0.00"; carried under tag 49066.
     */
    @SerializedName("tax")
    public String tax;

    /**
     * 可提现金额
     */
    @SerializedName("availableMoney")
    public String availableMoney;

    /**
     * userAuthReward, rankIncome and the income, tax and balance fields start at "0.00"; card,
     * bank, hint and ranking texts start at ""; ints start at 0.
     */
    public MyMoney() {
        this.isPresent = true;
        this.lastBankNo = "";
        this.bankIconUrl = "";
        this.bankName = "";
        // The reward text defaults to "0.00" like an amount, not to "" like the other texts.
        this.userAuthReward = "0.00";
        this.payStatus = 0;
        this.userAuthStatus = 0;
        this.subHint = "";
        this.titleHint = "";
        this.cardStatus = 0;
        this.cardId = 0;
        this.rankIncome = "0.00";
        this.rankingTag = "";
        this.currMonthIncome = "0.00";
        this.lastMonthIncome = "0.00";
        this.totalIncome = "0.00";
        this.tax = "0.00";
        this.availableMoney = "0.00";
    }

    /**
     * Same defaults as the no-argument constructor with isPresent from the argument; DECODER uses
     * this with false for an unrecognised type.
     */
    public MyMoney(boolean isPresent) {
        this.isPresent = isPresent;
        this.lastBankNo = "";
        this.bankIconUrl = "";
        this.bankName = "";
        this.userAuthReward = "0.00";
        this.payStatus = 0;
        this.userAuthStatus = 0;
        this.subHint = "";
        this.titleHint = "";
        this.cardStatus = 0;
        this.cardId = 0;
        this.rankIncome = "0.00";
        this.rankingTag = "";
        this.currMonthIncome = "0.00";
        this.lastMonthIncome = "0.00";
        this.totalIncome = "0.00";
        this.tax = "0.00";
        this.availableMoney = "0.00";
    }

    /**
     * MyMoneyRes builds its nested placeholder with this form; the fields get the same defaults as
     * in the other constructors.
     */
    public MyMoney(boolean isPresent, int index) {
        index += 1;
        this.isPresent = isPresent;
        this.lastBankNo = "";
        this.bankIconUrl = "";
        this.bankName = "";
        this.userAuthReward = "0.00";
        this.payStatus = 0;
        this.userAuthStatus = 0;
        this.subHint = "";
        this.titleHint = "";
        this.cardStatus = 0;
        this.cardId = 0;
        this.rankIncome = "0.00";
        this.rankingTag = "";
        this.currMonthIncome = "0.00";
        this.lastMonthIncome = "0.00";
        this.totalIncome = "0.00";
        this.tax = "0.00";
        this.availableMoney = "0.00";

    }


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // A key of zero or less ends the loop. Otherwise the key alone selects the field, so
            // fields may arrive in any order, and a key with no case goes to the default branch
            // before the loop moves on.
            int key = decoder.l();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2130: {
                    this.titleHint = decoder.i();
                    break;
                }
    
                case 2633: {
                    this.isPresent = decoder.d();
                    break;
                }
    
                case 4238: {
                    this.lastMonthIncome = decoder.i();
                    break;
                }
    
                case 8755: {
                    this.userAuthStatus = decoder.e();
                    break;
                }
    
                case 9379: {
                    this.currMonthIncome = decoder.i();
                    break;
                }
    
                case 9393: {
                    this.totalIncome = decoder.i();
                    break;
                }
    
                case 12440: {
                    this.rankIncome = decoder.i();
                    break;
                }
    
                case 24701: {
                    this.subHint = decoder.i();
                    break;
                }
    
                case 29405: {
                    this.lastBankNo = decoder.i();
                    break;
                }
    
                case 32740: {
                    this.availableMoney = decoder.i();
                    break;
                }
    
                case 33277: {
                    this.payStatus = decoder.e();
                    break;
                }
    
                case 36254: {
                    this.cardStatus = decoder.e();
                    break;
                }
    
                case 40081: {
                    this.bankIconUrl = decoder.i();
                    break;
                }
    
                case 41082: {
                    this.userAuthReward = decoder.i();
                    break;
                }
    
                case 44599: {
                    this.cardId = decoder.e();
                    break;
                }
    
                case 49066: {
                    this.tax = decoder.i();
                    break;
                }
    
                case 59338: {
                    this.bankName = decoder.i();
                    break;
                }
    
                case 59533: {
                    this.rankingTag = decoder.i();
                    break;
                }
    
                default:
                    decoder.k();
                    break;
            }
        }
    }

    /**
     * Emits isPresent and every field under a name equal to its SerializedName value; amounts stay
     * strings here too.
     */
    public DPObject toDPObject() {
        return new DPObject("MyMoney")
                .c()
                .b("isPresent", isPresent)
                .b("lastBankNo", lastBankNo)
                .b("bankIconUrl", bankIconUrl)
                .b("bankName", bankName)
                .b("userAuthReward", userAuthReward)
                .b("payStatus", payStatus)
                .b("userAuthStatus", userAuthStatus)
                .b("subHint", subHint)
                .b("titleHint", titleHint)
                .b("cardStatus", cardStatus)
                .b("cardId", cardId)
                .b("rankIncome", rankIncome)
                .b("rankingTag", rankingTag)
                .b("currMonthIncome", currMonthIncome)
                .b("lastMonthIncome", lastMonthIncome)
                .b("totalIncome", totalIncome)
                .b("tax", tax)
                .b("availableMoney", availableMoney)
                .a();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isPresent comes first, then the fields in declaration order, each value right after its
        // tag.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(29405);
        dest.writeString(this.lastBankNo);
        dest.writeInt(40081);
        dest.writeString(this.bankIconUrl);
        dest.writeInt(59338);
        dest.writeString(this.bankName);
        dest.writeInt(41082);
        dest.writeString(this.userAuthReward);
        dest.writeInt(33277);
        dest.writeInt(this.payStatus);
        dest.writeInt(8755);
        dest.writeInt(this.userAuthStatus);
        dest.writeInt(24701);
        dest.writeString(this.subHint);
        dest.writeInt(2130);
        dest.writeString(this.titleHint);
        dest.writeInt(36254);
        dest.writeInt(this.cardStatus);
        dest.writeInt(44599);
        dest.writeInt(this.cardId);
        dest.writeInt(12440);
        dest.writeString(this.rankIncome);
        dest.writeInt(59533);
        dest.writeString(this.rankingTag);
        dest.writeInt(9379);
        dest.writeString(this.currMonthIncome);
        dest.writeInt(4238);
        dest.writeString(this.lastMonthIncome);
        dest.writeInt(9393);
        dest.writeString(this.totalIncome);
        dest.writeInt(49066);
        dest.writeString(this.tax);
        dest.writeInt(32740);
        dest.writeString(this.availableMoney);
        // Without this closing -1, CREATOR's loop would keep reading ints past the end of the
        // record.
        dest.writeInt(-1);
    }
}
