package com.sankuai.meituan.pai.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * A user of one {@link UserType}: the login names typed on this device, kept in a preferences file
 * of the type's own (the last one, and all that logged in, joined with '&').
 */
public class User2 {

    private final Context context;
    private final UserType type;

    public User2(Context context, UserType type) {
        this.context = context;
        this.type = type;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("login_" + type.name().toLowerCase(), Context.MODE_PRIVATE);
    }

    /** The name that logged in last, "" before any. */
    public String getLastLoginName() {
        return preferences().getString("last_login_name", "");
    }

    public void saveLastLoginName(String name) {
        preferences().edit().putString("last_login_name", name).apply();
    }

    /** The names that logged in, joined with '&'; "" before any. */
    public String getLoginNameList() {
        return preferences().getString("login_names", "");
    }

    /** Adds the name to the list, once. */
    public void addLoginName(String name) {
        String list = getLoginNameList();
        if (TextUtils.isEmpty(name) || Arrays.asList(list.split("&")).contains(name)) {
            return;
        }
        preferences().edit().putString("login_names", list.isEmpty() ? name : list + "&" + name).apply();
    }
}
