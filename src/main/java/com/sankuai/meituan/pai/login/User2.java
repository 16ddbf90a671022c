package com.sankuai.meituan.pai.login;

import android.content.Context;

/**
 * A user of one {@link UserType}.
 */
public class User2 {

    private final Context context;
    private final UserType type;

    public User2(Context context, UserType type) {
        this.context = context;
        this.type = type;
    }
}
