package com.meituan.passport.utils;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.ChinaMobileApi;
import com.meituan.passport.api.ChinaMobileApiFactory;
import com.meituan.passport.api.LoginApi;
import com.meituan.passport.api.VerifyApi;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.pojo.User;

/**
 * The passport API interfaces, and the requests that the screens start without a service of
 * their own.
 */
public final class NetUtils {

    private NetUtils() {
    }

    public static AccountApi getAccountApi() {
        return ApiService.getInstance().create(AccountApi.class);
    }

    public static LoginApi getLoginApi() {
        return ApiService.getInstance().create(LoginApi.class);
    }

    /** The verification server's calls. */
    public static VerifyApi getApi() {
        return ApiService.getInstance().create(VerifyApi.class);
    }

    public static ChinaMobileApi getUmcApi() {
        return ChinaMobileApiFactory.getInstance().create();
    }

    /**
     * Sends the picture as the signed-in user's new avatar; the callbacks get the user with its
     * new avatar address. Nothing is sent without a signed-in user.
     */
    public static void uploadAvatar(SuccessCallBacks<User> callbacks, FragmentActivity activity, byte[] picture) {
        UserCenter userCenter = UserCenter.getInstance(activity);
        if (!userCenter.isLogin()) {
            return;
        }
        PassportObservableLoader.<Object, User>create()
                .setObservable(getAccountApi().uploadAvatar(userCenter.getToken(), picture))
                .setExceptionHandler((ExceptionHandler) Handler.HandlerBuilder.create()
                        .add(new UnknownApiExceptionHandler(activity, null))
                        .add(new UnknownExceptionHandler(activity, null))
                        .build())
                .setFragmentManager(activity.getSupportFragmentManager())
                .setSuccessCallbacks(callbacks)
                .execute();
    }
}
