/*
 * Builds and caches the Retrofit adapters for the passport services, and turns an API interface
 * class into a working client. create reads the net mode from the RestAdapterHook and drops every
 * cached adapter when the mode has changed. It then picks an adapter by interface: the captcha,
 * open and verify APIs get their own base URLs, and every other interface shares the passport one.
 * Each adapter is built lazily from the same parts: a mode-chosen base URL that a system property
 * can override, a call factory that retries a failed https call once, RxJava calls on the io
 * scheduler, the shared converter and the interceptor chain.
 */
package com.meituan.passport.api;

import android.text.TextUtils;

import com.meituan.passport.PassportContext;
import com.meituan.passport.InputUtils;
import com.meituan.passport.converter.ConverterFactories;
import com.meituan.passport.converter.ErrorHandler;
import com.meituan.passport.converter.RetrofitWrapper;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.VerificationException;
import com.meituan.passport.interceptor.CommonInfoInterceptor;
import com.meituan.passport.interceptor.HeaderInterceptor;
import com.meituan.passport.interceptor.ResponseInterceptor;
import com.meituan.passport.plugins.RestAdapterHook;
import com.meituan.passport.config.RestConfig;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.exception.ConversionException;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLException;

import rx.schedulers.Schedulers;

/**
 * Wrapper for Passport RestAdapter.
 */
public class ApiService {

    /**
     * 线上地址
     */
    public static final String PASSPORT_ONLINE_URL = "orderhub";
    /**
     * 联调地址
     */
    public static final String PASSPORT_TEST_ONLINE_URL = "wpt.st.corpnet";

    /**
     * 测试地址
     */
    public static final String PASSPORT_TEST_OFFLINE_URL = "wpt.test.corpnet";

    /**
     * 授权服务器地址
     */
    public static final String PASSPORT_VERIFY_URL = "https://verify.orderhub.example/";

    /**
     * 授权服务器地址，此地址通常为 测试环境地址
     */
    public static final String PASSPORT_VERIFY_TEST_URL = "https://verify-test.orderhub.example/";

    /**
     * 授权服务器地址，开发环境地址
     */
    public static final String PASSPORT_DEV_VERIFTY_URL = "http://verify.inf.dev.corpnet.example/";

    public static final String PASSPORT_ACCOUNT_URL = "http://www.orderhub.example/account/";

    public static final String PASSPORT_OPEN_URL = "https://open.orderhub.example/";
    /**
     * 登陆url
     */
    public static final String PASSPORT_COMMON_URL = "https://passport.orderhub.example/api/";

    public static final String HTTPS = "https";

    public static final String HTTP = "http";

    /**
     * The setting that points every passport server at one address (the stand-in server of this
     * machine, for one), instead of the built-in ones.
     */
    public static final String BASE_URL_SETTING = "passport.base.url";

    /**
     * Returns the system property named by BASE_URL_SETTING when it holds a non-empty value,
     * otherwise the given built-in URL. A set property wins over every net mode, so all five
     * adapters then share one base URL.
     */
    static String fromSetting(String builtIn) {
        String url = System.getProperty(BASE_URL_SETTING);
        return url == null || url.isEmpty() ? builtIn : url;
    }

    /**
     * Created lazily by getInstance and then reused; the cached adapters and netMode live on this
     * one object.
     */
    private static ApiService instance;

    /**
     * Adapter holder
     */
    private final AtomicReference<Retrofit> passportRestAdapter = new AtomicReference<Retrofit>();
    /**
     * Open, captcha, plain-http passport and verify adapters. Each is built on first use by its
     * getter and reset to null by clearRetrofit when the net mode changes.
     */
    private final AtomicReference<Retrofit> openRestAdapter = new AtomicReference<Retrofit>();
    private final AtomicReference<Retrofit> captchaRestAdapter = new AtomicReference<Retrofit>();
    private final AtomicReference<Retrofit> passportRestAdapterHttp = new AtomicReference<Retrofit>();
    private final AtomicReference<Retrofit> verifyRestAdapter = new AtomicReference<Retrofit>();
    /**
     * Net Mode
     */
    private int netMode = 1;
    /**
     * Read once in the constructor; it supplies the net mode, the underlying call factory and the
     * extra interceptors used by every adapter.
     */
    private RestAdapterHook restAdapterHook;

    private ApiService() {
        restAdapterHook = RestConfig.getInstance().getRestAdapterHook();
    }

    public static ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /**
     * Chooses between two separately cached passport adapters, so the https and the http base URLs
     * never share one cache slot.
     */
    private Retrofit getPassportRetrofit(boolean useHttp) {
        Retrofit retrofit;
        if (useHttp) {
            retrofit = getPassportRetrofit(passportRestAdapterHttp, true);
        } else {
            retrofit = getPassportRetrofit(passportRestAdapter, false);
        }
        return retrofit;
    }

    /**
     * @param useHttp 是否使用http
     */
    private Retrofit getPassportRetrofit(AtomicReference<Retrofit> atomicRetrofit, boolean useHttp) {
        // Builds only while the slot is empty, so later calls reuse the stored adapter until
        // clearRetrofit empties it.
        if (atomicRetrofit.get() == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // fromSetting is applied after the mode is resolved, so the property replaces the
            // whole mode-specific URL rather than just its host.
            builder.baseUrl(fromSetting(getPassportUrl(netMode, useHttp)))
                    .callFactory(wrapCall())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(converter());
            if (!InputUtils.isEmpty(getInterceptors())) {
                builder.addInterceptors(getInterceptors());
            }
            // compareAndSet keeps the first adapter stored if two threads build at once, and both
            // callers then return that same instance.
            atomicRetrofit.compareAndSet(null, builder.build());
        }

        return atomicRetrofit.get();
    }

    /**
     * @param useHttp 是否使用http
     */
    private String getPassportUrl(int netMode, boolean useHttp) {
        String baseUrl;
        // Mode 2 swaps the online host token in the common URL for the joint-debug token, and mode
        // 3 swaps it for the offline test token; both also turn https into http and ignore
        // useHttp. Any other mode, including the default 1, keeps the online host and drops to
        // http only when useHttp is true.
        switch (netMode) {
            case 2:
                baseUrl = PASSPORT_COMMON_URL.replace(PASSPORT_ONLINE_URL
                        , PASSPORT_TEST_ONLINE_URL).replace(HTTPS, HTTP);
                break;
            case 3:
                baseUrl = PASSPORT_COMMON_URL.replace(PASSPORT_ONLINE_URL
                        , PASSPORT_TEST_OFFLINE_URL).replace(HTTPS, HTTP);
                break;
            default:
                baseUrl = useHttp ? PASSPORT_COMMON_URL.replace(HTTPS, HTTP) : PASSPORT_COMMON_URL;
                break;
        }
        return baseUrl;
    }

    private Retrofit getVerifyRetrofit() {
        // Same lazy build and compareAndSet rule as the passport adapter, but the base URL comes
        // from getVerifyUrl.
        if (verifyRestAdapter.get() == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(fromSetting(getVerifyUrl(netMode)))
                    .callFactory(wrapCall())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(converter());
            if (!InputUtils.isEmpty(getInterceptors())) {
                builder.addInterceptors(getInterceptors());
            }
            verifyRestAdapter.compareAndSet(null, builder.build());
        }

        return verifyRestAdapter.get();
    }

    private String getVerifyUrl(int netMode) {
        String baseUrl;
        // Verify URLs are fixed per mode rather than derived: mode 2 takes the test URL, mode 3
        // the development URL and any other value the production one.
        switch (netMode) {
            case 2:
                baseUrl = PASSPORT_VERIFY_TEST_URL;
                break;
            case 3:
                baseUrl = PASSPORT_DEV_VERIFTY_URL;
                break;
            default:
                baseUrl = PASSPORT_VERIFY_URL;
                break;
        }
        return baseUrl;
    }

    private Retrofit getOpenRetrofit() {
        if (openRestAdapter.get() == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(fromSetting(getPassportOpenUrl(netMode)))
                    .callFactory(wrapCall())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(converter());
            if (!InputUtils.isEmpty(getInterceptors())) {
                builder.addInterceptors(getInterceptors());
            }
            openRestAdapter.compareAndSet(null, builder.build());
        }

        return openRestAdapter.get();
    }

    private String getPassportOpenUrl(int netMode) {
        String baseUrl;
        // Derived like the passport URL: modes 2 and 3 swap the online host token and switch to
        // http, while other modes keep the https open URL; there is no useHttp choice here.
        switch (netMode) {
            case 2:
                baseUrl = PASSPORT_OPEN_URL.replace(PASSPORT_ONLINE_URL
                        , PASSPORT_TEST_ONLINE_URL).replace(HTTPS, HTTP);
                break;
            case 3:
                baseUrl = PASSPORT_OPEN_URL.replace(PASSPORT_ONLINE_URL
                        , PASSPORT_TEST_OFFLINE_URL).replace(HTTPS, HTTP);
                break;
            default:
                baseUrl = PASSPORT_OPEN_URL;
                break;
        }
        return baseUrl;
    }

    private Retrofit getCaptchaRetrofit() {
        if (captchaRestAdapter.get() == null) {
            final Retrofit.Builder builder = new Retrofit.Builder();
            // The captcha base URL does not vary with netMode; only the system property read by
            // fromSetting can change it.
            builder.baseUrl(fromSetting(PASSPORT_ACCOUNT_URL))
                    .callFactory(wrapCall())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(converter());
            if (!InputUtils.isEmpty(getInterceptors())) {
                builder.addInterceptors(getInterceptors());
            }
            captchaRestAdapter.compareAndSet(null, builder.build());
        }

        return captchaRestAdapter.get();
    }

    /**
     * Syncs netMode with the hook before every lookup; a change clears all five cached adapters,
     * so the next getter rebuilds against the new mode's URLs. The interface is then mapped to its
     * adapter and wrapped with errorHandler; any interface other than the three named ones goes to
     * the https passport adapter.
     */
    public <T> T create(final Class<T> passportRestAdapter) {
        //同步配置
        if (netMode != restAdapterHook.getNetMode()) {
            netMode = restAdapterHook.getNetMode();
            clearRetrofit();
        }

        T mApi;
        if (CaptchaApi.class.equals(passportRestAdapter)) {
            mApi = RetrofitWrapper.from(getCaptchaRetrofit()).setErrorHandler(errorHandler()).create(passportRestAdapter);
        } else if (OpenApi.class.equals(passportRestAdapter)) {
            mApi = RetrofitWrapper.from(getOpenRetrofit()).setErrorHandler(errorHandler()).create(passportRestAdapter);
        } else if (VerifyApi.class.equals(passportRestAdapter)) {
            mApi = RetrofitWrapper.from(getVerifyRetrofit()).setErrorHandler(errorHandler()).create(passportRestAdapter);
        } else {
            mApi = RetrofitWrapper.from(getPassportRetrofit(false)).setErrorHandler(errorHandler()).create(passportRestAdapter);
        }
        return mApi;
    }

    /**
     * Resets every slot, including the http passport one used only by createBackUp, so no cached
     * adapter keeps a base URL from the previous mode.
     */
    private void clearRetrofit() {
        passportRestAdapter.set(null);
        openRestAdapter.set(null);
        captchaRestAdapter.set(null);
        verifyRestAdapter.set(null);
        passportRestAdapterHttp.set(null);
    }

    /**
     * 如果验证码获取中，先连接https，如果连接不上，则用http连接
     */
    public <T> T createBackUp(final Class<T> passportRestAdapter) {
        T mApi;
        if (CaptchaApi.class.equals(passportRestAdapter)) {
            mApi = RetrofitWrapper.from(getPassportRetrofit(true)).setErrorHandler(errorHandler()).create(passportRestAdapter);
        } else {
            mApi = create(passportRestAdapter);
        }
        return mApi;
    }


    /**
     * Unwraps an ApiException that the converter wrapped in a ConversionException, so subscribers
     * receive the API error itself. Any other throwable, including a ConversionException with a
     * different cause, is returned unchanged.
     */
    private ErrorHandler errorHandler() {
        return new ErrorHandler() {
            @Override
            public Throwable handleError(Throwable cause) {
                if (cause instanceof ConversionException && cause.getCause() instanceof ApiException) {
                    cause = cause.getCause();
                }
                return cause;
            }
        };
    }

    /**
     * Decorates the hook's call factory, fetched once per adapter build. Each request gets a
     * wrapper that delegates request and cancel to the first underlying call.
     */
    private RawCall.Factory wrapCall() {
        final RawCall.Factory factory = restAdapterHook.getCallFactory();
        return new RawCall.Factory() {
            @Override
            public RawCall get(final Request request) {
                final RawCall call = factory.get(request);
                return new RawCall() {
                    @Override
                    public Request request() {
                        return call.request();
                    }

                    @Override
                    public RawResponse execute() throws IOException {
                        RawResponse response;
                        // SSLException extends IOException, so it must be caught first to escape
                        // the retry below. Verification failures and non-https URLs are rethrown
                        // as well; only an https request that failed with another IOException is
                        // sent again.
                        try {
                            response = call.execute();
                        } catch (SSLException e) {
                            //证书解析异常等ssl相关错误,把SSLException抛出
                            throw e;
                        } catch (IOException e) {
                            //有可能被劫持,如果验证失败,抛出IOException异常
                            if (e instanceof VerificationException) {
                                throw e;
                            }
                            //用https重新请求一次
                            if (TextUtils.isEmpty(request.url()) || !request.url().contains("https://")) {
                                throw e;
                            }

                            // The retry sends the same Request through a fresh call from the
                            // factory. A second failure is not caught here, so at most two
                            // attempts are made.
                            final RawCall newCall = factory.get(request);
                            response = newCall.execute();
                        }
                        return response;
                    }

                    public boolean isExecuted() {
                        return false;
                    }

                    @Override
                    public void cancel() {
                        call.cancel();
                    }

                    public boolean isCanceled() {
                        return false;
                    }
                };
            }
        };
    }

    private Converter.Factory converter() {
        return ConverterFactories.create();
    }

    /**
     * The order is fixed: the common info, header and response interceptors come first, then
     * whatever the hook adds.
     */
    private List<Interceptor> getInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(CommonInfoInterceptor.getInstance());
        interceptors.add(HeaderInterceptor.create());
        interceptors.add(ResponseInterceptor.create());
        interceptors.addAll(restAdapterHook.getInterceptors());
        return interceptors;
    }

}
