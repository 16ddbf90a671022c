package com.sankuai.meituan.pai.model.account;

import android.content.Context;

/**
 * The app's account center, one for the application (GuiceModule makes it a singleton).
 */
public class UserCenter implements AccountProvider2 {

    private final Context context;

    public UserCenter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The signed-in user, as passport keeps it; null when no one is signed in. */
    public com.meituan.passport.pojo.User getUser() {
        return com.meituan.passport.UserCenter.getInstance(context).getUser();
    }
}
