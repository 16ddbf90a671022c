/*
 * Logs in with a third-party OAuth result. The type, token and openid from params, plus the
 * configured third app id when one is set, go to the connect API with device ids and the isMtType
 * flag from the app config. Four resume handlers are chained for lock, Yoda, identity and
 * phone-binding errors. The returned User goes to the success callbacks.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.exception.monitor.MonitorFactory;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.BindPhoneErrorResumeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.IdentifyVerifyErrorResumeHandler;
import com.meituan.passport.handler.resume.UserLockErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmErrorResumeHandler;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.OneParam;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * oauth登录时可能会存在绑定手机的频繁弹框，并且oauth登录也会存在账户锁
 */
public class OauthLoginService extends NetWorkService<OneParam<OAuthResult>, User> {
    @Override
    protected void execute() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            boolean isMtType = PassportPlugins.getInstance().getAppConfig().isMtType();
            // Handlers are added in this order: lock, Yoda confirm, identity verify, bind phone.
            ErrorResumeHandler errorResumeHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new UserLockErrorResumeHandler(fragmentActivity, ""))
                    .add(new YodaConfirmErrorResumeHandler(fragmentActivity))
                    .add(new IdentifyVerifyErrorResumeHandler(fragmentActivity))
                    .add(new BindPhoneErrorResumeHandler(fragmentActivity))
                    .build();
            OAuthResult oAuthResult = params.param.getValue();
            Map<String, String> map = new HashMap<>();
            map.put("type", oAuthResult.type);
            map.put("token", oAuthResult.token);
            map.put("openid", oAuthResult.openid);
            // A null or empty thirdAppId leaves the key out of the map entirely rather than
            // sending an empty value.
            String thirdAppId = PassportPlugins.getInstance().getAppConfig().getThirdAppId();
            if (!TextUtils.isEmpty(thirdAppId)) {
                map.put("thirdAppId", thirdAppId);
            }
            // The map and flag are captured now, while uuid and fingerprint are looked up when the
            // observable runs, before connect is called.
            Observable<User> observable = ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> NetUtils.getLoginApi().connect(map, isMtType, uuid, fingerprint));
            PassportObservableLoader.create()
                    .setErrorResumeHandler(errorResumeHandler)
                    .setExceptionHandler(createActivityExceptionHandler(fragmentActivity))
                    .setFragmentManager(fragmentActivity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(getSuccessCallbacks())
                    .setMonitor(MonitorFactory.createMonitor(300))
                    .execute();

        }
    }
}
