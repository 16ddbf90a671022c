/*
 * Holds a user's summary numbers, an id, a grade, a submitted-task count, a pass rate and a day
 * count, plus a status string, and copies them through an Android Parcel. writeToParcel writes
 * long, int, int, float, int, String and the protected constructor reads them back in the
 * identical order. Because several ints are written, reordering them on one side would silently
 * move values between grade, submits and doneDay instead of failing.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class UserCenter implements Parcelable
{
    /**
     * The only long field; it sits first in the parcel and must stay paired with writeLong and
     * readLong.
     */
    private long userId;

    /**
     * 用户等级
     */
    private int grade;

    /**
     * 已做任务数
     */
    private int submits;

    /**
     * 提交任务的平均通过率
     */
    private float passRate;

    /**
     * 从开始做任务到现在的天数
     */
    private int doneDay;

    /**
     * 处理中，被驳回，通过
     */
    private String authStatus;
    
    /**
     * This is the class's only constructor, so every instance is built from a Parcel, through the
     * CREATOR or a subclass.
     */
    protected UserCenter(Parcel in) {
        userId = in.readLong();
        grade = in.readInt();
        submits = in.readInt();
        // passRate travels as a 32-bit float, the same width as the field, so its value comes back
        // unchanged.
        passRate = in.readFloat();
        doneDay = in.readInt();
        // readString returns null when null was written, so authStatus can be null after
        // unparcelling.
        authStatus = in.readString();
    }

    /**
     * Android finds this public static field by its name CREATOR when unparcelling;
     * createFromParcel goes through readFromParcel to the protected constructor, and newArray
     * returns an array of nulls.
     */
    public static final Creator<UserCenter> CREATOR = new Creator<UserCenter>()
    {

        @Override
        public UserCenter[] newArray(int size)
        {
            return createArray(size);
        }

        @Override
        public UserCenter createFromParcel(Parcel source)
        {
            return readFromParcel(source);
        }

        public UserCenter readFromParcel(Parcel in)
        {
            return new UserCenter(in);
        }

        public UserCenter[] createArray(int size)
        {
            return (new UserCenter[size]);
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the contract the Parcel constructor reads by; change both together.
        dest.writeLong(userId);
        dest.writeInt(grade);
        dest.writeInt(submits);
        dest.writeFloat(passRate);
        dest.writeInt(doneDay);
        dest.writeString(authStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public int getGrade()
    {
        return grade;
    }

    public void setGrade(int grade)
    {
        this.grade = grade;
    }

    public int getSubmits()
    {
        return submits;
    }

    public void setSubmits(int submits)
    {
        this.submits = submits;
    }

    public float getPassRate()
    {
        return passRate;
    }

    public void setPassRate(float passRate)
    {
        this.passRate = passRate;
    }

    public int getDoneDay()
    {
        return doneDay;
    }

    public void setDoneDay(int doneDay)
    {
        this.doneDay = doneDay;
    }

    public String getAuthStatus()
    {
        return authStatus;
    }

    public void setAuthStatus(String authStatus)
    {
        this.authStatus = authStatus;
    }
    
}
