/*
 * Wraps the passport UserCenter behind a lazily created singleton that keeps the application
 * context. Creating the instance calls refresh(), which registers the request, fingerprint and
 * UUID hooks with PassportPlugins. The request hook keeps the token read at that moment, so the
 * token header it adds changes only when refresh() runs again. The getters read the current User
 * on each call and fall back to empty strings or 0 when nobody is logged in, while
 * startActivityAfterLogin and addLoginListener open the login screen and follow the login event
 * stream.
 */
package com.sankuai.meituan.pai.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meituan.passport.PassportUIConfig;
import com.meituan.passport.UserCenter;
import com.meituan.passport.plugins.FingerPrintHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.plugins.UUIDHook;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.pai.common.BaseConfigCommon;
import com.sankuai.meituan.pai.util.UserImageSharedUtils;

import java.io.IOException;

import rx.functions.Action1;

public class LoginUtil {
    /**
     * Receives each event of one addLoginListener subscription, up to and including the login or
     * cancel event that ends it.
     */
    public interface LoginEventTypeListener {
        void onLoginEvent(UserCenter.LoginEventType loginEventType, User user);
    }

    /**
     * Created by getInstance and cleared by reset(), and written only under the LoginUtil class
     * lock.
     */
    private static LoginUtil instance;

    /**
     * Always the application context, so the singleton keeps no Activity alive.
     */
    private Context context;

    private LoginUtil(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    /**
     * Registers passport's hooks: the request hook with the environment and the current token,
     * the fingerprint and the device id (again after the debug page's switch).
     */
    public void refresh() {
        // 3 in debug builds, 2 for release, 1 otherwise
        int environment = BaseConfigCommon.isDebug() ?
                3 :
                "staging".equals("release") ?
                        2 :
                        1;

        // The token is whatever getToken() returns now, "" when logged out; the hook's constructor
        // also sets the static environment that getNetMode() reads.
        PassportPlugins.getInstance().register(new RestAdapterHookImpl(getToken(), environment, this.context));
        PassportPlugins.getInstance().register(new PaiFingerPrintHook());
        PassportPlugins.getInstance().register(new PaiUUIDHook());
        PassportUIConfig.newUiBuilder()
                .withLoginEnabled(true)
                .withToolbarEnabled(true)
                .withDisplayEnabled(false);
    }

    /** Forgets this instance: the next getInstance makes a new one (after the debug page's switch). */
    public void reset() {
        synchronized (LoginUtil.class) {
            // The plugins stay registered; the next getInstance builds a fresh instance whose
            // constructor registers a new set.
            instance = null;
        }
    }

    /**
     * The outer test skips the lock once an instance exists, and the inner one stops two threads
     * from both constructing it. The context argument is ignored when an instance already exists.
     */
    public static LoginUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginUtil.class) {
                if (instance == null) {
                    instance = new LoginUtil(context);
                }
            }
        }
        return instance;
    }

    public void startActivityAfterLogin(final Intent intent) {
        // Required because the activity is started from the application context rather than from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty token counts as logged out. The intent is then started only on a login event,
        // and a cancel ends the subscription without starting it.
        if (TextUtils.isEmpty(getToken())) {
            addLoginListener(new LoginEventTypeListener() {
                @Override
                public void onLoginEvent(UserCenter.LoginEventType loginEventType, User user) {
                    if (loginEventType == UserCenter.LoginEventType.login) {
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Each call adds another subscription, which ends after the first login or cancel event. A
     * null listener is accepted, and its events are dropped.
     */
    public void addLoginListener(final LoginEventTypeListener listener) {
        UserCenter userCenter = UserCenter.getInstance(context);
        userCenter.startLoginActivity(context);
        // takeUntil lets the ending login or cancel event through before completing, so the
        // listener sees that event too.
        userCenter.loginEventObservable().takeUntil(event -> event.type == UserCenter.LoginEventType.login
                || event.type == UserCenter.LoginEventType.cancel).subscribe(new Action1<UserCenter.LoginEvent>() {
            @Override
            public void call(UserCenter.LoginEvent loginEvent) {
                if (listener != null) {
                    listener.onLoginEvent(loginEvent.type, loginEvent.user);
                }
            }
        });
    }

    public boolean isLoggedIn() {
        return UserCenter.getInstance(context).isLogin();
    }

    public void logout() {
        UserCenter.getInstance(context).logout();
    }

    public String getToken() {
        User user = UserCenter.getInstance(context).getUser();
        String token = "";
        if (user != null) {
            token = user.token;
        }
        // Never null: "" when there is no user or the user's token is null.
        return token != null ? token : "";
    }

    public String getMobile() {
        User user = UserCenter.getInstance(context).getUser();
        if (user != null) {
            // Unlike getToken, a null mobile on a logged-in user is returned as null.
            return user.mobile;
        }
        return "";
    }

    public String getUsername() {
        User user = UserCenter.getInstance(context).getUser();
        if (user != null) {
            return user.username;
        }
        return "";
    }

    public String getAvatarUrl() {
        // The image URL saved through UserImageSharedUtils wins; the user's avatarurl is only the
        // fallback, and the result is never null.
        String imageUrl = UserImageSharedUtils.getImageUrl(context);
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "";
            User user = UserCenter.getInstance(context).getUser();
            if (user != null) {
                imageUrl = user.avatarurl;
            }
            return imageUrl != null ? imageUrl : "";
        }
        return imageUrl;
    }

    public int getRealLevel() {
        User user = UserCenter.getInstance(context).getUser();
        if (user != null) {
            return user.reallevel;
        }
        return 0;
    }

    public long getUserId() {
        User user = UserCenter.getInstance(context).getUser();
        if (user != null) {
            // 0 stands for no logged-in user.
            return user.id;
        }
        return 0;
    }

    /**
     * An IOException from the fingerprint manager propagates out of fingerprint().
     */
    private class PaiFingerPrintHook extends FingerPrintHook {
        @Override
        protected String fingerprint() throws IOException {
            return BaseConfigCommon.getInstance(context).getFingerprintManager().getFingerprint();
        }
    }
    /**
     * Gives passport the uuid kept by BaseConfigCommon.
     */
    private class PaiUUIDHook extends UUIDHook {
        @Override
        protected String uuid() throws IOException {
            return BaseConfigCommon.getInstance(context).getUuid();
        }
    }
}
