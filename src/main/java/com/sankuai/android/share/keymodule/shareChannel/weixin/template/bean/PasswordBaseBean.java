/*
 * Carries five strings and one int (password, toast, passwordUrl, pwTemplateKey, pwTemplateIndex,
 * pwConfigBtn) as public fields with getters and setters, and moves them between Android
 * components as a Parcelable. The Parcel constructor reads and writeToParcel writes the fields in
 * one fixed order, and the two must stay in step.
 */
package com.sankuai.android.share.keymodule.shareChannel.weixin.template.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PasswordBaseBean implements Parcelable {

    /**
     * 口令
     */
    public String password;
    public String toast;
    public String passwordUrl;
    /**
     * 模板的key
     */
    public String pwTemplateKey;
    /**
     * pw模板的index
     */
    public int pwTemplateIndex;
    public String pwConfigBtn;

    /**
     * Reads in exactly the order writeToParcel writes: passwordUrl, password, toast,
     * pwTemplateKey, pwTemplateIndex, pwConfigBtn. Adding or reordering a field means changing
     * both methods, or values land in the wrong fields.
     */
    protected PasswordBaseBean(Parcel in) {
        passwordUrl = in.readString();
        password = in.readString();
        toast = in.readString();
        pwTemplateKey = in.readString();
        pwTemplateIndex = in.readInt();
        pwConfigBtn = in.readString();
    }

    /**
     * Leaves every String null and pwTemplateIndex 0 until a setter or field write fills them.
     */
    public PasswordBaseBean() {

    }

    public String getPasswordUrl(){
        return passwordUrl;
    }

    public void setPasswordUrl(String passwordUrl) {
        this.passwordUrl = passwordUrl;
    }

    public String getPassword() {
        return password;
    }

    public String getToast() {
        return toast;
    }

   public String getPwTemplateKey() {
        return pwTemplateKey;
    }

    public void setPwTemplateKey(String pwTemplateKey) {
        this.pwTemplateKey = pwTemplateKey;
    }

    public int getPwTemplateIndex() {
        return pwTemplateIndex;
    }

    public void setPwTemplateIndex(int pwTemplateIndex) {
        this.pwTemplateIndex = pwTemplateIndex;
    }

    public String getPwConfigBtn() {
        return pwConfigBtn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public void setPwConfigBtn(String pwConfigBtn) {
        this.pwConfigBtn = pwConfigBtn;
    }

    /**
     * Required by Parcelable to rebuild instances; newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<PasswordBaseBean> CREATOR = new Creator<PasswordBaseBean>() {
        @Override
        public PasswordBaseBean createFromParcel(Parcel in) {
            return new PasswordBaseBean(in);
        }

        @Override
        public PasswordBaseBean[] newArray(int size) {
            return new PasswordBaseBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; the int sits fifth, between two strings.
        dest.writeString(passwordUrl);
        dest.writeString(password);
        dest.writeString(toast);
        dest.writeString(pwTemplateKey);
        dest.writeInt(pwTemplateIndex);
        dest.writeString(pwConfigBtn);
    }


}
