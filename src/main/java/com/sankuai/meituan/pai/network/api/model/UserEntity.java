/*
 * Wraps a single User so it can pass through a Parcel. writeToParcel uses writeParcelable, which
 * records the object's class name before its contents, and the protected constructor uses
 * readParcelable with User's class loader to resolve that class.
 */
package com.sankuai.meituan.pai.network.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.pai.network.api.model.mine.User;

@JsonBean
public class UserEntity implements Parcelable {
    public User user;
    public static final Creator<UserEntity> CREATOR =
            new Creator<UserEntity>() {
                @Override
                public UserEntity[] newArray(int size) {
                    return createArray(size);
                }

                @Override
                public UserEntity createFromParcel(Parcel source) {
                    return readFromParcel(source);
                }

                public UserEntity readFromParcel(Parcel in) {
                    return new UserEntity(in);
                }

                public UserEntity[] createArray(int size) {
                    return (new UserEntity[size]);
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null user is written as a null marker and reads back as null.
        dest.writeParcelable(this.user, flags);
    }

    /**
     * Leaves user null until it is assigned.
     */
    public UserEntity() {
    }

    protected UserEntity(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
    }
}
