/*
 * Stores the signed-in user as Gson JSON and, apart from it, the token with its user id and save
 * time, all in one private preferences file, and Base64-encodes small strings. readSSOInfo builds
 * the shared sign-on record from the stored user, and clearUser removes both the user and the
 * token keys.
 */
package com.meituan.passport.sso;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.meituan.passport.pojo.User;

import java.nio.charset.StandardCharsets;

/**
 * The passport preferences: the signed-in user, its token with the time it was saved, and small
 * values (like a typed mobile number) kept encoded.
 */
public class SSOSharePrefrenceHelper {
    private static final String NAME = "com.meituan.passport.sso";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, User user) {
        // apply writes to disk in the background, but a readUser right after already sees the new
        // value.
        getSharedPreferences(context).edit().putString("user", new Gson().toJson(user)).apply();
    }

    public static User readUser(Context context) {
        String json = getSharedPreferences(context).getString("user", null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, User.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The sign-on record of the signed-in user of this app, null when no one is signed in. */
    public static SSOInfo readSSOInfo(Context context) {
        User user = readUser(context);
        // The token comes from the stored user, not from the separate key that saveToken writes.
        if (user == null || user.token == null || user.token.isEmpty()) {
            return null;
        }
        SSOInfo info = new SSOInfo();
        info.packagename = context.getPackageName();
        info.userid = user.id;
        info.username = user.username;
        info.mobile = user.mobile;
        info.token = user.token;
        return info;
    }

    public static void clearUser(Context context) {
        getSharedPreferences(context).edit().remove("user").remove("token").remove("token_uid")
                .remove("token_update_time").apply();
    }

    public static void saveToken(Context context, String token, long userId) {
        getSharedPreferences(context).edit().putString("token", token).putLong("token_uid", userId)
                .putLong("token_update_time", System.currentTimeMillis()).apply();
    }

    public static String getToken(Context context) {
        return getSharedPreferences(context).getString("token", null);
    }

    public static long getTokenUpdateTime(Context context) {
        return getSharedPreferences(context).getLong("token_update_time", 0L);
    }

    public static String encode(String value) {
        // NO_WRAP keeps the result on one line; for example "abc" encodes to "YWJj".
        return value == null ? null
                : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
