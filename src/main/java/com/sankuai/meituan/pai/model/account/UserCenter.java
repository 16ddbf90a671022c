package com.sankuai.meituan.pai.model.account;

import android.content.Context;

import com.sankuai.meituan.model.account.datarequest.User;
import com.sankuai.meituan.pai.model.account.status.LoginType;

/**
 * The app's account center, one for the application (GuiceModule makes it a singleton). The
 * account itself is passport's: a user that an account screen signs in is handed to passport's
 * user center, which keeps it and tells the app's screens.
 */
public class UserCenter implements AccountProvider2 {

    private final Context context;

    public UserCenter(Context context) {
        this.context = context.getApplicationContext();
    }

    private com.meituan.passport.UserCenter passport() {
        return com.meituan.passport.UserCenter.getInstance(context);
    }

    public void setUser(User user) {
        com.meituan.passport.pojo.User signedIn = new com.meituan.passport.pojo.User();
        signedIn.id = user.getId();
        signedIn.token = user.getToken();
        signedIn.username = user.getUsername();
        signedIn.mobile = user.getMobile();
        signedIn.avatarurl = user.getAvatarurl();
        signedIn.avatartype = user.getAvatartype();
        signedIn.isAppUser = user.getIsAppUser();
        passport().setUser(signedIn);
    }

    /** The account that passport's server answered, as the account screens hold it. */
    public static User fromPassport(com.meituan.passport.pojo.User signedIn) {
        User user = new User();
        user.setId(signedIn.id);
        user.setToken(signedIn.token);
        user.setUsername(signedIn.username);
        user.setMobile(signedIn.mobile);
        user.setAvatarurl(signedIn.avatarurl);
        user.setAvatartype(signedIn.avatartype);
        user.setIsAppUser(signedIn.isAppUser);
        return user;
    }

    public void notifyLoginEvent(LoginType type) {
        if (type == LoginType.CANCEL) {
            passport().notifyLoginCancel();
        }
    }

    /** The signed-in user, as passport keeps it; null when no one is signed in. */
    public com.meituan.passport.pojo.User getUser() {
        return passport().getUser();
    }

    /** The signed-in user's token; null when no one is signed in. */
    public String getToken() {
        com.meituan.passport.pojo.User user = getUser();
        return user == null ? null : user.token;
    }
}
