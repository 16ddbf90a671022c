/*
 * Apps supply city and business ids; the user id defaults to an empty string.
 */
package com.meituan.mtshadow;

public abstract class UserInfoCallback {

    public abstract String getCityId();

    public abstract String getBusiniessId();

    public String getUserId() {
        return "";
    }
}
