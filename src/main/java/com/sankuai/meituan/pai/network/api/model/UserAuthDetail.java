/*
 * Holds a status code and five strings (reason, id card picture id and its URL, id number and
 * name) and copies them through an Android Parcel. writeToParcel writes status, name, idNo,
 * reason, idCardPicId, idCardPicIdURL, which is not declaration order, and the protected Parcel
 * constructor reads them back in exactly that sequence. The CREATOR's createFromParcel reaches
 * that constructor through readFromParcel.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class UserAuthDetail implements Parcelable{
    /**
     * Starts at -1, the same value as STATUS_DEFAULT; the constants run from -1 to 3, and
     * setStatus accepts any int without checking it against them.
     */
    private int status = -1;
    public static final int STATUS_DEFAULT = -1;
    public static final int STATUS_UNCOMMITED = 0;
    public static final int STATUS_WAITTING = 1;
    public static final int STATUS_PASS = 2;
    public static final int STATUS_REJECT = 3;
    /**
     * These empty-string defaults are replaced in the Parcel constructor, so a string written as
     * null comes back null, not empty.
     */
    private String reason = "";
    private String idCardPicId = "";
    private String idCardPicIdURL = "";
    
    private String idNo = "";
    private String name = "";

    /**
     * This is the class's only constructor, so every instance is built from a Parcel; field
     * initializers run first and each is then overwritten here. Since the five strings share one
     * type, reading them in a different order than writeToParcel would swap values between fields
     * without any error.
     */
    protected UserAuthDetail(Parcel in){
        status = in.readInt();
        name = in.readString();
        idNo = in.readString();
        reason = in.readString();
        idCardPicId = in.readString();
        idCardPicIdURL = in.readString();
    }

    public String getIdCardPicId(){
        return idCardPicId;
    }

    public void setIdCardPicId(String idCardPicId){
        this.idCardPicId = idCardPicId;
    }

    public String getIdCardPicIdURL(){
        return idCardPicIdURL;
    }

    public void setIdCardPicIdURL(String idCardPicIdURL){
        this.idCardPicIdURL = idCardPicIdURL;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(idNo);
        dest.writeString(reason);
        dest.writeString(idCardPicId);
        dest.writeString(idCardPicIdURL);
    }

    /**
     * newArray returns an array of the requested length whose slots are all null.
     */
    public static final Creator<UserAuthDetail> CREATOR = new Creator<UserAuthDetail>(){
        @Override
        public UserAuthDetail[] newArray(int size){
            return createArray(size);
        }

        @Override
        public UserAuthDetail createFromParcel(Parcel source){
            return readFromParcel(source);
        }

        public UserAuthDetail readFromParcel(Parcel in){
            return new UserAuthDetail(in);
        }

        public UserAuthDetail[] createArray(int size){
            return (new UserAuthDetail[size]);
        }
    };
}
