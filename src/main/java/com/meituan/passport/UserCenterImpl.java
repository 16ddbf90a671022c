/*
 * Keeps the current logged-in user in memory alongside UserCenter and keeps that user's token
 * fresh. getInstance resolves the shared static context and UserCenter on first use. initUser
 * loads the user and, when the stored token update time is 30 or more days old, posts refreshToken
 * to the main thread. refreshToken sends one request through an Rx chain whose outcome either
 * updates the token or saves the existing one; the error, updated-token and empty-token paths each
 * push null into updateSubject. onKnbLoginSuccess loads a user from web storage, and
 * handleLoginIntent runs the logout reporting.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.exception.skyeyemonitor.SkyEyeMonitorFactory;
import com.meituan.passport.exception.skyeyemonitor.module.AccountNegativeLogout;
import com.meituan.passport.exception.skyeyemonitor.module.IPassportMonitor;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.DeviceInfoManagerParams;
import com.meituan.passport.service.AppInfoService;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;
import com.meituan.passport.utils.LoganManager;
import com.meituan.passport.utils.LoginDynamicConfigUtil;
import com.meituan.passport.utils.LogoutUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.ReportLogInfoUtils;
import com.meituan.passport.utils.ServiceLoaderUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.util.HashMap;
import java.util.Map;

import rx.Notification;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public final class UserCenterImpl {
    /**
     * Created once, under the class lock, by getInstance.
     */
    private static UserCenterImpl instance;
    /**
     * context and userCenter are shared by every instance method, so the instance must be obtained
     * through getInstance, which fills them in.
     */
    private static Context context;
    private static UserCenter userCenter;
    /**
     * Carries only a null signal that a refresh attempt has finished, never a value.
     */
    PublishSubject<Object> updateSubject = PublishSubject.create();
    /**
     * Volatile so that a user written on one thread is seen by the refresh callbacks on the io
     * scheduler.
     */
    volatile User user;
    /**
     * Created on the first refreshToken call and reused by later calls.
     */
    AccountApi accountApi;

    private UserCenterImpl() {
    }

    /**
     * initDependencies runs on every call but only fills fields that are still null, so a null
     * context from ContextSingleton is retried on the next call.
     */
    public static synchronized UserCenterImpl getInstance() {
        if (instance == null) {
            instance = new UserCenterImpl();
        }
        initDependencies();
        return instance;
    }

    private static void initDependencies() {
        if (context == null) {
            context = ContextSingleton.getContext();
        }

        if (userCenter == null) {
            userCenter = UserCenter.getInstance(context);
        }
    }

    /**
     * Runs the logout side effects: a monitor report, a log report with the intent's extra_token
     * and extra_type (20000 when the extra is absent), a service notification and a reset of the
     * dynamic login config.
     */
    void handleLoginIntent(Intent intent) {
        reportLogout();
        ReportLogInfoUtils.reportLogout(intent.getStringExtra("extra_token"), intent.getIntExtra("extra_type", 20000));
        ServiceLoaderUtils.notifyLogout(context);
        LoginDynamicConfigUtil.getInstance().reset();
    }

    void initUser() {
        // The monitor and app-info setup runs on the Jarvis executor, while the user below is read
        // synchronously.
        Jarvis.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ExceptionMonitor.init(context);
                AppInfoService.getInstance().init(context);
            }
        });
        user = userCenter.getUser();
        if (user == null) {
            LoganManager.log("UserCenterImpl.userInit", "user init: user is null",
                    "return");
            return;
        } else {
            LoganManager.log("UserCenterImpl.userInit", "user init: user isn't null",
                    "user init continues");
        }
        // Refresh the token once it is at least 30 days old.
        if (System.currentTimeMillis() - SSOSharePrefrenceHelper.getTokenUpdateTime(context) >= 30 * 24 * 3600 * 1000L) {
            LoganManager.log("UserCenterImpl.userInit", "token hasn't been updated for more than 30 days",
                    "needs updating");
            // The threshold 30 * 24 * 3600 * 1000L is 2,592,000,000 ms; the L makes the last
            // multiply long, which matters because that value is above the int maximum of
            // 2,147,483,647. A stored update time of 0 makes the difference the full current epoch
            // time, so a refresh is scheduled. The refresh is posted to the main looper, so it
            // runs after initUser returns.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshToken();
                }
            });
        } else {
            LoganManager.log("UserCenterImpl.userInit", "token's updated for less than 30 days",
                    "needs no updating");
            return;
        }
    }

    /**
     * With empty JSON, nothing changes and the in-memory user stays as it was. A parse failure
     * sets the in-memory user to null without touching UserCenter. On success, the user goes to
     * UserCenter with code 200 and is reported with type 2.
     */
    void onKnbLoginSuccess() {
        String userJson = StorageUtil.getString(context, "Channel.Account.SetUserInfo");
        LoganManager.log("UserCenterImpl.doKNBLoginSuccess",
                "the user information is: ", TextUtils.isEmpty(userJson) ? userJson : "present");
        if (TextUtils.isEmpty(userJson)) {
            return;
        }
        try {
            user = new Gson().fromJson(userJson, User.class);
        } catch (Exception e) {
            user = null;
        }
        if (user != null) {
            LoganManager.log("UserCenterImpl.doKNBLoginSuccess",
                    "the user is: ", String.valueOf(user.id));
            userCenter.setUser(user, 200);
            ReportLogInfoUtils.reportUserInfo(context, user, 2);
        } else {
            LoganManager.log("UserCenterImpl.doKNBLoginSuccess",
                    "the user is: ", null);
        }
    }

    /**
     * Needs a non-null user, because user.token is read in the log and in the request. It returns
     * silently if creating the API or looking up the hook throws.
     */
    final void refreshToken() {
        if (accountApi == null) {
            try {
                accountApi = AccountApiFactory.getInstance().create();
            } catch (Exception e) {
                return;
            }
        }
        try {
            // The hook is fetched here only to check that it can be obtained without throwing; it
            // is fetched again below for its parameter observable.
            PassportPlugins.getInstance().getRefreshTokenHook();
        } catch (Exception e) {
            return;
        }
        LoganManager.log("UserCenterImpl.refreshToken", "current token is present: " + !TextUtils.isEmpty(user.token),
                "start to refresh");
        final DeviceInfoManagerParams params = new DeviceInfoManagerParams();
        // The one refresh request's materialized notifications, kept for each subscriber below: the
        // request runs on the io scheduler, and a subscriber that came after it ended would start a
        // second request with the token the first one replaced.
        Observable observable =
                PassportPlugins.getInstance().getRefreshTokenHook().getParamObservable()
                        .flatMap(new Func1() {
                                   @Override
                                   public Object call(Object fingerprint) {
                                       // Each value from the hook's parameter observable becomes
                                       // the fingerprint, sent with the device data and the
                                       // current token.
                                       return accountApi.refeshToken(params.getDeviceData(),
                                               user.token, (String) fingerprint);
                                   }
                               }
                        ).materialize().cache();
        // An error only signals updateSubject, leaving the user and stored token untouched.
        observable
                .filter(new Func1() {
                    @Override
                    public Object call(Object notification) {
                        return ((Notification) notification).isOnError();
                    }
                })
                .subscribe(ObservableUtils.createSubscriber(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        updateSubject.onNext(null);
                    }
                }));

        // Keeps the onNext notifications that carry a value, then maps them to the
        // Result's token. Tokens are dropped if user has been cleared by the time they arrive.
        Observable realResult = observable.filter(new Func1() {
            @Override
            public Object call(Object o) {
                Notification notification = (Notification) o;
                return (notification.isOnNext()) && (notification.getValue() != null);
            }
        }).map(new Func1() {
            @Override
            public Object call(Object notification) {
                return ((Notification) notification).getValue();
            }
        }).map(new Func1() {
            @Override
            public Object call(Object result) {
                return ((Result) result).getToken();
            }
        }).filter(new Func1() {
            @Override
            public Object call(Object o) {
                return user != null;
            }
        });

        // A non-empty token replaces the current one.
        realResult.filter(new Func1() {
            @Override
            public Object call(Object token) {
                return !TextUtils.isEmpty((String) token);
            }
        }).subscribe(ObservableUtils.createSubscriber(new Action1() {
            @Override
            public void call(Object token) {
                updateToken((String) token);
            }
        }));

        // An empty token keeps the current token and persists it only if nothing is stored yet.
        realResult.filter(new Func1() {
            @Override
            public Object call(Object token) {
                return TextUtils.isEmpty((String) token);
            }
        }).subscribe(ObservableUtils.createSubscriber(new Action1() {
            @Override
            public void call(Object o) {
                saveTokenIfAbsent();
            }
        }));
    }

    /**
     * Changes the shared user object in place, then saves it, emits an update LoginEvent, signals
     * updateSubject and reports with type 1, in that order.
     */
    final void updateToken(String token) {
        if (user == null) {
            LoganManager.log("UserCenterImpl.updateToken", "user is null",
                    "return");
            return;
        }
        user.token = token;
        LoganManager.log("UserCenterImpl.updateToken", "token updates successfully, the new token is present: ",
                String.valueOf(!TextUtils.isEmpty(token)));
        // Logs whether the new token equals the one on UserCenter's user, or an empty string when
        // UserCenter has no user.
        LoganManager.log("UserCenterImpl.updateToken", "token updates successfully, UserCenter token matches: ",
                UserCenter.getInstance(context).getUser() != null
                        ? String.valueOf(TextUtils.equals(token, UserCenter.getInstance(context).getUser().token)) : "");
        SSOSharePrefrenceHelper.saveUser(context, user);
        UserCenter.LoginEvent event = new UserCenter.LoginEvent(UserCenter.LoginEventType.update, user);
        userCenter.loginEventSubject.onNext(event);
        updateSubject.onNext(null);
        ReportLogInfoUtils.reportUserInfo(context, user, 1);

    }

    final void saveTokenIfAbsent() {
        // Writes only when both the update time is 0 and no token is stored, so an existing stored
        // token is never overwritten.
        if ((SSOSharePrefrenceHelper.getTokenUpdateTime(context) == 0L) &&
                (SSOSharePrefrenceHelper.getToken(context) == null)) {
            SSOSharePrefrenceHelper.saveToken(context, user.token, user.id);
        }
        // Signalled whether or not anything was saved.
        updateSubject.onNext(null);
    }

    /**
     * The method stack is reported only when the factory returns an AccountNegativeLogout monitor;
     * with any other monitor, only the login state goes to ExceptionMonitor.
     */
    private void reportLogout() {
        ExceptionMonitor.getInstance().report("logout",
                String.valueOf(userCenter.getLoginState()));
        Map<String, Object> params = new HashMap<>();
        params.put("method_stack", LogoutUtils.getInstance().getMethodStack());
        IPassportMonitor monitor = SkyEyeMonitorFactory.getInstance()
                .createMonitor("negative_logout");
        if (monitor instanceof AccountNegativeLogout) {
            ((AccountNegativeLogout) monitor).reportStack(params);
        }
    }
}
