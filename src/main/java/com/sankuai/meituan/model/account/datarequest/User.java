/*
 * Holds a user account's profile as a JSON bean mapped by Gson: identity and contact fields,
 * counters and amounts, binding and password flags, levels, and the talent-page settings. Gson
 * reads and writes the fields themselves, so each JSON key comes from the field name, except where
 * @SerializedName maps hasPayhash and talentPageSwitch. The accessors are plain get/set pairs with
 * no checks. Keys missing from the JSON leave their fields at 0, 0.0 or null. None of the int
 * constants is read anywhere in this class.
 */
package com.sankuai.meituan.model.account.datarequest;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class User {
    /**
     * Level codes are plain ints; no setter here checks a value against them, so any int can be
     * stored.
     */
    public final static int LEVEL_WEAK = 0;
    public final static int LEVEL_NORMAL = 1;
    public final static int LEVEL_HIGH = 2;
    public final static int LEVEL_PERFECT = 3;

    /**
     * Plain 0/1 codes; setHasSafeQuestion accepts any int, not only these two.
     */
    public static final int VALUE_HAS_NO_SAFE_QUESTION = 0;
    public static final int VALUE_HAS_SAFE_QUESTION = 1;

    /**
     * showTalent, filled from the talentPageSwitch key, is an int and is not limited to these two
     * codes.
     */
    public static final int SHOW_TALENT_NO = 0;
    public static final int SHOW_TALENT_YES = 1;

    private String token;
    private String username;
    /**
     * A long, so ids beyond the int range are kept intact.
     */
    private long id;
    private int avatartype;
    private String avatarurl;
    private String email;
    private String mobile;
    private int isAppUser;
    private double value;
    private int saveTimes;
    private double saveAmount;
    private String SID;
    private String al;
    private int loginTimes;

    /**
     * Flag fields are ints rather than booleans, so they hold whatever number the JSON sends, and
     * 0 when the key is missing.
     */
    private int isBindedMobile;
    private int isBindedBankCard;
    public int getIsBindedBankCard() {
        return isBindedBankCard;
    }

    public void setIsBindedBankCard(int isBindedBankCard) {
        this.isBindedBankCard = isBindedBankCard;
    }

    public int getHasPaymentPassword() {
        return hasPaymentPassword;
    }

    public void setHasPaymentPassword(int hasPaymentPassword) {
        this.hasPaymentPassword = hasPaymentPassword;
    }

    /**
     * Declared below its accessors, which Gson ignores; the JSON key for this field is hasPayhash,
     * not the field name.
     */
    @SerializedName("hasPayhash")
    private int hasPaymentPassword;

    /**
     * The getter drops the "is" prefix, but Gson binds the field, not this accessor, so renaming
     * the getter changes nothing in the JSON mapping.
     */
    public int getBindedMobile() {
        return isBindedMobile;
    }

    public void setBindedMobile(int isBindedMobile) {
        this.isBindedMobile = isBindedMobile;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }

    private int hasPassword;

    private int growthlevel;
    private int reallevel;
    private int growthvalue;
    private int pointvalue;
    // 注册后的安全问题验证状态：0未验证,1已验证
    private int hasSafeQuestion;
    private int passwordLevel;
    private int safetyLevel;

    /**
     * Filled from the JSON key talentPageSwitch; toString also prints it under that key name.
     */
    @SerializedName("talentPageSwitch")
    private int showTalent;
    private String talentPageIcon;
    private String talentPageTitle;
    private String talentPageUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAvatartype() {
        return avatartype;
    }

    public void setAvatartype(int avatartype) {
        this.avatartype = avatartype;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsAppUser() {
        return isAppUser;
    }

    public void setIsAppUser(int isAppUser) {
        this.isAppUser = isAppUser;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getSaveTimes() {
        return saveTimes;
    }

    public void setSaveTimes(int saveTimes) {
        this.saveTimes = saveTimes;
    }

    public double getSaveAmount() {
        return saveAmount;
    }

    public void setSaveAmount(double saveAmount) {
        this.saveAmount = saveAmount;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
    }

    public int getLoginTimes() {
        return loginTimes;
    }

    public void setLoginTimes(int loginTimes) {
        this.loginTimes = loginTimes;
    }

    public int getGrowthlevel() {
        return growthlevel;
    }

    public void setGrowthlevel(int growthlevel) {
        this.growthlevel = growthlevel;
    }

    public int getReallevel() {
        return reallevel;
    }

    public void setReallevel(int reallevel) {
        this.reallevel = reallevel;
    }

    public int getGrowthvalue() {
        return growthvalue;
    }

    public void setGrowthvalue(int growthvalue) {
        this.growthvalue = growthvalue;
    }

    public int getPointvalue() {
        return pointvalue;
    }

    public void setPointvalue(int pointvalue) {
        this.pointvalue = pointvalue;
    }

    /**
     * 返回注册后是否回答安全问题
     * @return 注册后的安全问题验证状态：0未验证,1已验证
     */
    public int getHasSafeQuestion() {
        return hasSafeQuestion;
    }

    /**
     * 设置注册后安全问题验证状态
     * @param hasSafeQuestion：注册后的安全问题验证状态：0未验证,1已验证
     */
    public void setHasSafeQuestion(int hasSafeQuestion) {
        this.hasSafeQuestion = hasSafeQuestion;
    }

    public int getPasswordLevel() {
        return passwordLevel;
    }

    public void setPasswordLevel(int passwordLevel) {
        this.passwordLevel = passwordLevel;
    }

    public void setSafetyLevel(int safetyLevel) {
        this.safetyLevel = safetyLevel;
    }

    public int getSafetyLevel() {
        return safetyLevel;
    }

    public int getShowTalent() {
        return showTalent;
    }

    public void setShowTalent(int showTalent) {
        this.showTalent = showTalent;
    }

    public String getTalentPageIcon() {
        return talentPageIcon;
    }

    public void setTalentPageIcon(String talentPageIcon) {
        this.talentPageIcon = talentPageIcon;
    }

    public String getTalentPageTitle() {
        return talentPageTitle;
    }

    public void setTalentPageTitle(String talentPageTitle) {
        this.talentPageTitle = talentPageTitle;
    }

    public String getTalentPageUrl() {
        return talentPageUrl;
    }

    public void setTalentPageUrl(String talentPageUrl) {
        this.talentPageUrl = talentPageUrl;
    }

    /**
     * Prints most fields but leaves out the binding, password, safe-question, password-level and
     * safety-level fields.
     */
    @Override
    public String toString() {
        return "User{" +
                "token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", id=" + id +
                ", avatartype=" + avatartype +
                ", avatarurl='" + avatarurl + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", isAppUser=" + isAppUser +
                ", value=" + value +
                ", saveTimes=" + saveTimes +
                ", saveAmount=" + saveAmount +
                ", SID='" + SID + '\'' +
                ", al='" + al + '\'' +
                ", loginTimes=" + loginTimes +
                ", growthlevel=" + growthlevel +
                ", reallevel=" + reallevel +
                ", growthvalue=" + growthvalue +
                ", pointvalue=" + pointvalue +
                ", talentPageSwitch=" + showTalent +
                ", talentPageIcon='" + talentPageIcon + '\'' +
                ", talentPageTitle='" + talentPageTitle + '\'' +
                ", talentPageUrl='" + talentPageUrl + '\'' +
                '}';
    }
}
