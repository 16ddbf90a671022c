/*
 * Holds a user account's profile and status values, strings, a long id, a boolean and many int
 * counters and flags, and copies them through an Android Parcel. writeToParcel writes every field
 * in a fixed sequence and the protected Parcel constructor reads them back in exactly that
 * sequence, laid out on both sides in runs of six with a last run of four. The CREATOR's
 * createFromParcel calls that constructor. Parcel stores no field names, so adding or moving a
 * field means changing both methods at the same position, or every later value shifts.
 */
package com.sankuai.meituan.pai.network.api.model.mine;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class User implements Parcelable{

    /**
     * 头像URL
     */
    private String avatarurl;
    /**
     * The only long; it takes eight bytes in the parcel where each int takes four, so its slot
     * must stay paired with writeLong and readLong.
     */
    private long id;
    /**
     * This and the has..., is... and level fields are plain ints rather than booleans, so any int
     * value, not only 0 or 1, survives a parcel round trip.
     */
    private int talentUserStatus;
    /**
     * 用户名
     */
    private String username;
    /**
     * 是否需要设置密码
     */
    private boolean needSetPassword;
    private String token;
    /**
     * 密码等级
     */
    private int passwordLevel;
    private int value;
    /**
     * 成长等级
     */
    private int growthlevel;
    private int talentPageSwitch;
    private int hasPassword;
    private String talentPageTitle;
    private int hasPayhash;
    private int pointvalue;
    private int isBindedBankCard;
    /**
     * 成长值
     */
    private int growthvalue;
    private String talentPageUrl;
    /**
     * Read through getSID and set through setSID, whose parameter is the lower-case sid.
     */
    private String SID;
    private String al;
    private int hasSafeQuestion;
    private int isAppUser;
    private String email;
    /**
     * 头像类型
     */
    private int avatartype;
    private int reallevel;
    private int loginTimes;
    private int safetyLevel;
    private int isBindedMobile;
    private String mobile;

    /**
     * createFromParcel goes through readFromParcel to the protected constructor; newArray returns
     * an array of nulls of the given size.
     */
    public static final Creator<User> CREATOR = new Creator<User>(){

        @Override
        public User[] newArray(int size)
        {
            return createArray(size);
        }

        @Override
        public User createFromParcel(Parcel source)
        {
            return readFromParcel(source);
        }

        public User readFromParcel(Parcel in)
        {
            return new User(in);
        }

        public User[] createArray(int size)
        {
            return (new User[size]);
        }
    };
    /**
     * Leaves strings null, numbers 0 and needSetPassword false until setters fill them.
     */
    public User(){}

    /**
     * Each read must have the same width and type as the matching write; one wrong step misaligns
     * every later field, since the parcel holds no markers between values.
     */
    protected User(Parcel in){
        avatarurl = in.readString();
        id = in.readLong();
        talentUserStatus = in.readInt();
        username = in.readString();
        // The boolean travels as one byte; any nonzero byte reads back as true, matching the 1 or
        // 0 written in writeToParcel.
        needSetPassword = in.readByte() != 0;
        token = in.readString();

        passwordLevel = in.readInt();
        value = in.readInt();
        growthlevel = in.readInt();
        talentPageSwitch = in.readInt();
        hasPassword = in.readInt();
        // readString returns null for a string written as null, so every String field here can be
        // null after unparcelling.
        talentPageTitle = in.readString();

        hasPayhash = in.readInt();
        pointvalue = in.readInt();
        isBindedBankCard = in.readInt();
        growthvalue = in.readInt();
        talentPageUrl = in.readString();
        SID = in.readString();

        al = in.readString();
        hasSafeQuestion = in.readInt();
        isAppUser = in.readInt();
        email = in.readString();
        avatartype = in.readInt();
        reallevel = in.readInt();

        loginTimes = in.readInt();
        safetyLevel = in.readInt();
        isBindedMobile = in.readInt();
        // mobile is the last value read; a field appended at the end of writeToParcel must be read
        // here, after it.
        mobile = in.readString();
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTalentUserStatus() {
        return talentUserStatus;
    }

    public void setTalentUserStatus(int talentUserStatus) {
        this.talentUserStatus = talentUserStatus;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isNeedSetPassword() {
        return needSetPassword;
    }

    public void setNeedSetPassword(boolean needSetPassword) {
        this.needSetPassword = needSetPassword;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPasswordLevel() {
        return passwordLevel;
    }

    public void setPasswordLevel(int passwordLevel) {
        this.passwordLevel = passwordLevel;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getGrowthlevel() {
        return growthlevel;
    }

    public void setGrowthlevel(int growthlevel) {
        this.growthlevel = growthlevel;
    }

    public int getTalentPageSwitch() {
        return talentPageSwitch;
    }

    public void setTalentPageSwitch(int talentPageSwitch) {
        this.talentPageSwitch = talentPageSwitch;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }

    public String getTalentPageTitle() {
        return talentPageTitle;
    }

    public void setTalentPageTitle(String talentPageTitle) {
        this.talentPageTitle = talentPageTitle;
    }

    public int getHasPayhash() {
        return hasPayhash;
    }

    public void setHasPayhash(int hasPayhash) {
        this.hasPayhash = hasPayhash;
    }

    public int getPointvalue() {
        return pointvalue;
    }

    public void setPointvalue(int pointvalue) {
        this.pointvalue = pointvalue;
    }

    public int getIsBindedBankCard() {
        return isBindedBankCard;
    }

    public void setIsBindedBankCard(int isBindedBankCard) {
        this.isBindedBankCard = isBindedBankCard;
    }

    public int getGrowthvalue() {
        return growthvalue;
    }

    public void setGrowthvalue(int growthvalue) {
        this.growthvalue = growthvalue;
    }

    public String getTalentPageUrl() {
        return talentPageUrl;
    }

    public void setTalentPageUrl(String talentPageUrl) {
        this.talentPageUrl = talentPageUrl;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String sid) {
        this.SID = sid;
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
    }

    public int getHasSafeQuestion() {
        return hasSafeQuestion;
    }

    public void setHasSafeQuestion(int hasSafeQuestion) {
        this.hasSafeQuestion = hasSafeQuestion;
    }

    public int getIsAppUser() {
        return isAppUser;
    }

    public void setIsAppUser(int isAppUser) {
        this.isAppUser = isAppUser;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAvatartype() {
        return avatartype;
    }

    public void setAvatartype(int avatartype) {
        this.avatartype = avatartype;
    }

    public int getReallevel() {
        return reallevel;
    }

    public void setReallevel(int reallevel) {
        this.reallevel = reallevel;
    }

    public int getLoginTimes() {
        return loginTimes;
    }

    public void setLoginTimes(int loginTimes) {
        this.loginTimes = loginTimes;
    }

    public int getSafetyLevel() {
        return safetyLevel;
    }

    public void setSafetyLevel(int safetyLevel) {
        this.safetyLevel = safetyLevel;
    }

    public int getIsBindedMobile() {
        return isBindedMobile;
    }

    public void setIsBindedMobile(int isBindedMobile) {
        this.isBindedMobile = isBindedMobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * No field holds a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used, since every field is a primitive or a String written directly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The blank lines below mark the same runs of six used in the Parcel constructor, which
        // makes the two sequences easy to compare.
        dest.writeString(avatarurl);
        dest.writeLong(id);
        dest.writeInt(talentUserStatus);
        dest.writeString(username);
        // Written as 1 or 0 because the constructor reads a byte and tests it against zero.
        dest.writeByte(needSetPassword? (byte)1 : (byte)0);
        dest.writeString(token);

        dest.writeInt(passwordLevel);
        dest.writeInt(value);
        dest.writeInt(growthlevel);
        dest.writeInt(talentPageSwitch);
        dest.writeInt(hasPassword);
        dest.writeString(talentPageTitle);

        dest.writeInt(hasPayhash);
        dest.writeInt(pointvalue);
        dest.writeInt(isBindedBankCard);
        dest.writeInt(growthvalue);
        dest.writeString(talentPageUrl);
        dest.writeString(SID);

        dest.writeString(al);
        dest.writeInt(hasSafeQuestion);
        dest.writeInt(isAppUser);
        dest.writeString(email);
        dest.writeInt(avatartype);
        dest.writeInt(reallevel);

        dest.writeInt(loginTimes);
        dest.writeInt(safetyLevel);
        dest.writeInt(isBindedMobile);
        dest.writeString(mobile);
    }
}
