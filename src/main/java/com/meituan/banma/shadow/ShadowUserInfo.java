package com.meituan.banma.shadow;

import android.content.Context;

import com.meituan.banma.shadow.dao.ShadowPrefs;

/**
 * The application context the shadow module works in, and the user it reports for (as stored by
 * ShadowPrefs).
 */
public class ShadowUserInfo {
    public static Context context;

    public static String getToken() {
        return ShadowPrefs.getToken();
    }

    public static String getMtuserid() {
        return ShadowPrefs.getMtuserid();
    }

    public static String getCityId() {
        return ShadowPrefs.getCityid();
    }

    public static String getAccessKey() {
        return ShadowPrefs.getAccesskey();
    }

    public static String getAppKey() {
        return ShadowPrefs.getAppkey();
    }
}
