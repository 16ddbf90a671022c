package com.meituan.passport.mtui.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The record of the last login in its own preferences: the mobile, the password and the way it
 * logged in. Nothing in the build keeps one yet, so a page reads none and shows the code login.
 */
public final class LoginRecord {

    private static final String PREFERENCES = "passport_login_record";

    private static volatile LoginRecord instance;

    private final SharedPreferences preferences;

    public enum LoginType {
        DYNAMIC, ACCOUNT;

        static LoginType from(String name) {
            for (LoginType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return DYNAMIC;
        }
    }

    private LoginRecord(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static LoginRecord getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginRecord.class) {
                if (instance == null) {
                    instance = new LoginRecord(context);
                }
            }
        }
        return instance;
    }

    /** The mobile of the last login. */
    public String getPhoneNumber() {
        return preferences.getString("phone", null);
    }

    /** The mobile as the login pages prefill it. */
    public String getLocalPhone() {
        return getPhoneNumber();
    }

    public String getPassword() {
        return preferences.getString("password", null);
    }

    /**
     * The login page to show: the way of the last login; the code login when there is none. The
     * caller's flag asks for a page other than one-tap, which this record never names.
     */
    public LoginType getShowLoginType(boolean otherThanOneTap) {
        return LoginType.from(preferences.getString("login_type", null));
    }
}
