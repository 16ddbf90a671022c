package com.meituan.passport.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AddressApi;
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
import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaCodeInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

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

    public static AddressApi getAddressApi() {
        return ApiService.getInstance().create(AddressApi.class);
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

    /**
     * Checks the SMS code typed for the mobile's verification (request code); the callbacks get
     * the verification's answer with its response code. Nothing is sent without the fragment's
     * activity.
     */
    public static void verifySmsCode(Fragment fragment, SuccessCallBacks<BaseResult<YodaCodeInfo>> callbacks,
                                     String mobile, String countryCode, String requestCode, String code) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("countrycode", countryCode);
        params.put("requestCode", requestCode);
        params.put("smscode", code);
        PassportObservableLoader.<Object, BaseResult<YodaCodeInfo>>create()
                .setObservable(ObservableUtils.observeWithDeviceIds(
                        (uuid, fingerprint) -> getApi().verify("sms", params, uuid, fingerprint)))
                .setExceptionHandler(errorShown(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setSuccessCallbacks(callbacks)
                .execute();
    }

    /**
     * Binds the new mobile, whose code was checked (request and response code), to the signed-in
     * user with the risk check's ticket; the callbacks get the answer with the user's new token.
     */
    public static void rebindMobile(SuccessCallBacks<Result> callbacks, Fragment fragment, Mobile mobile,
                                    String requestCode, String responseCode, String ticket) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || !UserCenter.getInstance(activity).isLogin()) {
            return;
        }
        PassportObservableLoader.<Object, Result>create()
                .setObservable(getAccountApi().rebindMobile(UserCenter.getInstance(activity).getToken(),
                        mobile.number, mobile.countryCode, requestCode, responseCode, ticket))
                .setExceptionHandler(errorShown(activity))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setSuccessCallbacks(callbacks)
                .execute();
    }

    private static ExceptionHandler errorShown(FragmentActivity activity) {
        return (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(activity, null))
                .add(new UnknownExceptionHandler(activity, null))
                .build();
    }
}
