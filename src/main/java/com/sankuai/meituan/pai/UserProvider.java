/*
 * Provider that keeps a context and a user type from its construction and turns them into a User2
 * on request.
 */
package com.sankuai.meituan.pai;

import android.content.Context;

import com.google.inject.Provider;
import com.sankuai.meituan.pai.login.User2;
import com.sankuai.meituan.pai.login.UserType;

/**
 * Builds the User2 of one type (GuiceModule binds "normal_user" and "dynamic_user").
 */
public class UserProvider implements Provider<User2> {

    private final Context context;
    private final UserType type;

    public UserProvider(Context context, UserType type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public User2 get() {
        // Each call makes a new User2 from the same stored context and type.
        return new User2(context, type);
    }
}
