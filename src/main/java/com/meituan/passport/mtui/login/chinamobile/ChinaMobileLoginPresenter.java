/*
 * Runs the one-tap carrier login for the fragment. triggerLogin asks the registered hook for a
 * carrier token, and on success doLogin sends that token to the login service. A failure code that
 * carries register data becomes a register dialog, and its confirm calls register with the
 * server's ticket. Each UI update goes through a post helper that returns early once getView() is
 * null and otherwise wraps the call in a Runnable for runOnUiThread. The phone number loaded from
 * LoginRecord stands in when the server's register data has none.
 */
package com.meituan.passport.mtui.login.chinamobile;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.Config;
import com.meituan.passport.ControlerInstance;
import com.meituan.passport.GsonProvider;
import com.meituan.passport.R;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.mtui.login.LoginRecord;
import com.meituan.passport.plugins.ChinaMobileHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.request.UmcLoginParams;
import com.meituan.passport.pojo.request.UmcRegisterParams;
import com.meituan.passport.presenter.BasePresenter;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.UmcLoginService;
import com.meituan.passport.service.UmcRegisterService;
import com.meituan.passport.utils.StatisticsUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ChinaMobileLoginPresenter extends BasePresenter<ChinaMobileLoginConstract.View> implements ChinaMobileLoginConstract.Presenter {

    private static final String TAG = "ChinaMobileFragment";
    /**
     * Passed to the network services and to statistics. detachView sets it to null.
     */
    private Fragment fragment;
    private String phoneNumber;
    /**
     * An application-wide context from ContextSingleton, so LoginRecord lookups do not depend on
     * the fragment.
     */
    private Context context;
    private String countryCode;

    public ChinaMobileLoginPresenter(Fragment fragment, ChinaMobileLoginConstract.View view) {
        super(view);
        this.fragment = fragment;
        this.context = ContextSingleton.getContext();
        // Left null when no hook is registered.
        if (PassportPlugins.getInstance().getChinaMobileHook() != null) {
            countryCode = PassportPlugins.getInstance().getChinaMobileHook().getLoginConfig().getCountryCode();
        }

    }

    @Override
    public void loadPhoneNumber() {
        // Kept in the field as well, because doLogin's register branch falls back to it.
        phoneNumber = LoginRecord.getInstance(context).getPhoneNumber();
        postShowPhoneNumber(phoneNumber);
    }

    /**
     * These helpers call getView() without a null check. In this class they run only inside the
     * post helpers' Runnables, which are created only after that check passed.
     */
    void showPhoneNumber(String phoneNumber) {
        getView().showPhoneNumber(phoneNumber);
    }

    void showLoginError() {
        getView().showLoginError();
    }

    void showLoading() {
        getView().showLoading();
    }

    void hideLoading() {
        getView().hideLoading();
    }

    @Keep
    private static class DelayRegisterData {
        public String ticket;
        public MobileInfo mobile;
        private static class MobileInfo {
            public String phoneNumber;
            public String countryCode;
        }
    }

    void showRegisterDialog(int countryCode, String phoneNumber, String ticket) {
        getView().showRegisterDialog(countryCode, phoneNumber, ticket);
    }

    void showToast(int stringId) {
        getView().showError(stringId);
    }

    /**
     * The same pattern repeats in each post helper below: skip entirely if the view is detached,
     * else defer the View call through runOnUiThread.
     */
    private void postShowToast(final int stringId) {
        if (getView() != null) {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  showToast(stringId);
                              }
                          }
            );
        }
    }

    private void postShowRegisterDialog(final int countryCode, final String phoneNumber, final String ticket) {
        if (getView() != null) {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  showRegisterDialog(countryCode, phoneNumber, ticket);
                              }
                          }
            );
        }
    }

    private void postShowPhoneNumber(final String phoneNumber) {
        if (getView() != null) {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  showPhoneNumber(phoneNumber);
                              }
                          }
            );
        }
    }

    private void postShowLoginError() {
        if (getView() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginError();
                }
            });
        }
    }

    private void postShowLoading() {
        if (getView() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    private void postHideLoading() {
        if (getView() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void register(String ticket) {
        // The ticket is the one from the failed login's register data, wrapped with Param.create
        // like every service parameter here.
        UmcRegisterParams params = new UmcRegisterParams();
        params.ticket = Param.create(ticket);
        UmcRegisterService registerService = (UmcRegisterService) ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_UMC_REGISTER);
        registerService.setParams(params);
        registerService.setFragment(fragment);
        // A failed registration only logs a statistics view; it shows no dialog here.
        registerService.setFailedCallbacks(new FailedCallbacks() {
            @Override
            public boolean onFailed(ApiException exception, boolean isNeedToast) {
                StatisticsUtils.logView(fragment, "b_nudxypsi", ChinaMobileFragment.pageId);
                return true;
            }
        });
        registerService.start();
    }

    @Override
    public void detachView() {
        super.detachView();
        // The base class detaches the view first, then the fragment reference is cleared so the
        // presenter no longer holds the fragment.
        fragment = null;
    }

    @Override
    public void triggerLogin() {
        // Without a hook nothing happens: no loading dialog and no callback.
        ChinaMobileHook chinaMobileHook = PassportPlugins.getInstance().getChinaMobileHook();
        if (chinaMobileHook != null) {
            // Shown before the hook call; both onFail and onSuccess post the matching hide.
            postShowLoading();
            chinaMobileHook.login(new ChinaMobileHook.UMCLoginCallback() {
                // Set when the callback is created, right before login, so "time" in the reports
                // is the elapsed milliseconds until the hook answers.
                long startTime = System.currentTimeMillis();
                // A weak reference lets the fragment be collected while the hook is pending.
                // Reports are skipped once it is gone.
                WeakReference<Fragment> fragmentRef = new WeakReference(fragment);

                // Reports result 1 with the elapsed time; reportFailure sends the same event with
                // result 0.
                private void reportSuccess() {
                    Map map = new HashMap();
                    map.put("time", System.currentTimeMillis() - startTime);
                    map.put("result", 1);
                    map.put("status", "返回成功");
                    Fragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        StatisticsUtils.logEventWithExtras(fragment, "b_0d3ud55g", "c_lfb1eao8", map);
                    }
                }

                private void reportFailure() {
                    Map map = new HashMap();
                    map.put("time", System.currentTimeMillis() - startTime);
                    map.put("result", 0);
                    map.put("status", "返回失败");
                    Fragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        StatisticsUtils.logEventWithExtras(fragment, "b_0d3ud55g", "c_lfb1eao8", map);
                    }
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    if (Config.isDebug()) {
                        System.out.println(TAG + ":triggerLogin:onFail[code:"
                                + code + ":" + "errorMsg:" + errorMsg + "]");
                    }
                    postHideLoading();
                    StatisticsUtils.logView(fragment, "b_w6b4hfry", ChinaMobileFragment.pageId);
                    // This one code gets the network error snackbar; every other failure code
                    // opens the failure dialog.
                    if (code == 102101) {
                        postShowToast(R.string.passport_tips_io_error);
                    } else {
                        postShowLoginError();
                    }
                    reportFailure();
                }

                @Override
                public void onSuccess(ChinaMobileHook.UMCLoginResultBean result) {
                    if (Config.isDebug()) {
                        System.out.println(TAG + ":triggerLogin:onSuccess[" + result + "]");
                    }
                    postHideLoading();
                    // Hands the carrier's user id and token on to the server login; the loading
                    // dialog has already been asked to close.
                    doLogin(result.userId, result.token);
                    reportSuccess();
                }
            });
        }
    }

    private void doLogin(String userId, String token) {
        UmcLoginParams loginParams = new UmcLoginParams();
        // The carrier's token is the ticket that the server checks, its user id the app's id with
        // the carrier (UmcLoginService's names); the service sends no country code.
        loginParams.ticket = Param.create(token);
        loginParams.appId = Param.create(userId);
        UmcLoginService umcLoginService =
                (UmcLoginService) ControlerInstance.getInstance().getService(NetWorkServiceType.TYPE_UMC_LOGIN);
        umcLoginService.setParams(loginParams);
        umcLoginService.setFragment(fragment);
        umcLoginService.setFailedCallbacks(new FailedCallbacks() {
            @Override
            public boolean onFailed(ApiException exception, boolean isNeedToast) {
                // 101050 carries the data needed to register the account
                if (exception != null && exception.code == 101050 && !TextUtils.isEmpty(exception.data)) {
                    // For example, a phone of "13800000000" with countryCode "852" leads to a
                    // register dialog for +852. Any parse failure, or a null result from fromJson,
                    // lands in the outer catch and shows no dialog.
                    String data = exception.data;
                    try {
                        DelayRegisterData registerData = GsonProvider.getInstance().getGson()
                                .fromJson(data, DelayRegisterData.class);
                        String mobilePhone = null;
                        String countryCode = null;
                        if (registerData.mobile != null && !TextUtils.isEmpty(registerData.mobile.phoneNumber)) {
                            mobilePhone = registerData.mobile.phoneNumber;
                            countryCode = registerData.mobile.countryCode;
                        }
                        // Used when the data has no mobile object or an empty number, and falls
                        // back to the number loaded from LoginRecord.
                        if (TextUtils.isEmpty(mobilePhone)) {
                            mobilePhone = phoneNumber;
                        }
                        // Integer.valueOf turns "852" into 852. A null code or text such as "+86"
                        // throws NumberFormatException, so the value stays 86.
                        int countryCodeIntValue = 86;
                        try {
                            countryCodeIntValue = Integer.valueOf(countryCode);
                        } catch (Exception e) {
                            // keeps the default 86
                        }
                        if (Config.isDebug()) {
                            System.out.println(TAG + ":triggerLoginWithMeituan:failed[countryCodeIntValue:" +
                                    countryCodeIntValue + ";mobilePhone:" + mobilePhone + "]");
                        }
                        // The dialog receives the ticket the server sent in its register data.
                        postShowRegisterDialog(countryCodeIntValue, mobilePhone, registerData.ticket);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (exception != null && exception.code == 2) {
                    // This code only logs the failure view and shows no dialog.
                    StatisticsUtils.logView(fragment, "b_w6b4hfry", ChinaMobileFragment.pageId);
                } else {
                    if (Config.isDebug()) {
                        System.out.println(TAG + ":triggerLoginWithMeituan:failed" + exception);
                    }
                    // Any other failure, including a null exception, opens the failure dialog.
                    postShowLoginError();
                }
                // Every branch returns false.
                return false;
            }
        });
        umcLoginService.start();
    }
}
