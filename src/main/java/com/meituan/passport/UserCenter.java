package com.meituan.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Holds the signed-in user (kept in the passport preferences across starts) and tells listeners of
 * each login, logout, cancel and update.
 */
public class UserCenter {

    public enum LoginEventType {
        login, logout, cancel, update
    }

    public static class LoginEvent {
        public final LoginEventType type;
        public final User user;

        public LoginEvent(LoginEventType type, User user) {
            this.type = type;
            this.user = user;
        }
    }

    private static UserCenter instance;

    final PublishSubject<LoginEvent> loginEventSubject = PublishSubject.create();
    private final Context context;
    private volatile User user;
    private int loginType;

    private UserCenter(Context context) {
        this.context = context;
        this.user = SSOSharePrefrenceHelper.readUser(context);
        this.loginType = context.getSharedPreferences("passport", Context.MODE_PRIVATE)
                .getInt("userCenterLoginType", 0);
    }

    public static synchronized UserCenter getInstance(Context context) {
        if (instance == null) {
            instance = new UserCenter(context.getApplicationContext());
        }
        return instance;
    }

    public Observable<LoginEvent> loginEventObservable() {
        return loginEventSubject.asObservable();
    }

    public User getUser() {
        return user;
    }

    public boolean isLogin() {
        return user != null && user.token != null && !user.token.isEmpty();
    }

    public long getUserId() {
        return user != null ? user.id : -1;
    }

    public String getToken() {
        return user != null ? user.token : null;
    }

    /** The login type of the signed-in user, 0 when no one is signed in. */
    public int getLoginState() {
        return isLogin() ? loginType : 0;
    }

    public void setUser(User user) {
        setUser(user, 200);
    }

    public void setUser(User user, int loginType) {
        loginSuccess(user, loginType);
    }

    public void loginSuccess(User user, int loginType) {
        this.user = user;
        this.loginType = loginType;
        SSOSharePrefrenceHelper.saveUser(context, user);
        SSOSharePrefrenceHelper.saveToken(context, user.token, user.id);
        context.getSharedPreferences("passport", Context.MODE_PRIVATE).edit()
                .putInt("userCenterLoginType", loginType).apply();
        loginEventSubject.onNext(new LoginEvent(LoginEventType.login, user));
    }

    public void updateUser(User user) {
        if (!isLogin() || user == null) {
            return;
        }
        this.user = user;
        SSOSharePrefrenceHelper.saveUser(context, user);
        loginEventSubject.onNext(new LoginEvent(LoginEventType.update, user));
    }

    public void logout() {
        logout(20000);
    }

    /**
     * Forgets the user and broadcasts {@link UserCenterConstants#actionLogout} with the old token
     * and the logout type.
     */
    public void logout(int type) {
        User old = user;
        user = null;
        loginType = 0;
        SSOSharePrefrenceHelper.clearUser(context);
        Intent intent = new Intent(UserCenterConstants.actionLogout);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_token", old != null ? old.token : null);
        intent.putExtra("extra_type", type);
        context.sendBroadcast(intent);
        loginEventSubject.onNext(new LoginEvent(LoginEventType.logout, null));
    }

    public void notifyLoginCancel() {
        loginEventSubject.onNext(new LoginEvent(LoginEventType.cancel, null));
    }

    /**
     * The privacy policy dialog was closed: the user has read it, so it shows again only when
     * forced (the "showPolicyDialog" flag of the passport preferences that PrivicyPolicyHelper reads).
     */
    public void onPolicyDialogDismiss() {
        context.getSharedPreferences("passport", Context.MODE_PRIVATE).edit()
                .putBoolean("showPolicyDialog", false).apply();
    }

    /** Opens the app's login screen, the activity that answers {@link PassportConfig#getLoginAction()}. */
    public void startLoginActivity(Context context) {
        Intent intent = new Intent(PassportConfig.getLoginAction());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
