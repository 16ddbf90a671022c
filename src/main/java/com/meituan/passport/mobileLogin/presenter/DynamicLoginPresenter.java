package com.meituan.passport.mobileLogin.presenter;

import android.app.Activity;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.R;
import com.meituan.passport.common.listener.ResultListener;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.presenter.BasePresenter;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The code login of a mobile: asks for the code (the server may first hand out the request code of
 * a verification, as the error 101190), has it sent by SMS or voice, checks the typed code and logs
 * in with the verification's response code. The view hears each step by its status.
 */
public class DynamicLoginPresenter<V extends ResultListener> extends BasePresenter<V> {
    /** The code was sent. */
    public static final int STATUS_CODE_SENT = 0;
    /** Asking for or sending the code failed; the data is the ApiException. */
    public static final int STATUS_SEND_FAILED = 1;
    /** Logged in; the data is the User. */
    public static final int STATUS_LOGIN = 2;
    /** The code or the login was refused; the data is the ApiException. */
    public static final int STATUS_LOGIN_FAILED = 3;

    static final String COUNTRY_CODE = "86";
    static final String TYPE_UNKNOWN = "unKnow_exception";

    private final Activity activity;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public DynamicLoginPresenter(Activity activity, V view) {
        super(view);
        this.activity = activity;
    }

    /** Asks for a code login of the mobile; a verification's request code comes back as 101190. */
    public void sendCode(String mobile, boolean voice) {
        int codeLength = PassportConfig.getCodeLength() == 4 ? 4 : 6;
        run(ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> NetUtils.getLoginApi()
                .mobileLoginApply(mobile, COUNTRY_CODE, codeLength, 0, "", "", voice ? 1 : 0, uuid, fingerprint)),
                STATUS_CODE_SENT, STATUS_SEND_FAILED);
    }

    /** Has the verification of the request code send its code to the mobile. */
    public void sendCodeWithRequestCode(String mobile, String requestCode, boolean voice) {
        Map<String, Object> params = params(mobile, requestCode);
        run(ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> NetUtils.getApi()
                .info(voice ? "voice" : "sms", params, uuid, fingerprint)),
                STATUS_CODE_SENT, STATUS_SEND_FAILED);
    }

    /** Checks the typed code; its response code logs the mobile in (a new mobile gets an account). */
    public void login(String mobile, String requestCode, String code, boolean voice) {
        Map<String, Object> params = params(mobile, requestCode);
        params.put(voice ? "voicecode" : "smscode", code);
        Observable<?> login = ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> NetUtils.getApi()
                .verify(voice ? "voice" : "sms", params, uuid, fingerprint))
                .flatMap(result -> ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> NetUtils.getLoginApi()
                        .mobileLoginv3(params(mobile, null), result.data.code, uuid, fingerprint)));
        run(login, STATUS_LOGIN, STATUS_LOGIN_FAILED);
    }

    public void detach() {
        subscriptions.clear();
        detachView();
    }

    private Map<String, Object> params(String mobile, String requestCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("countrycode", COUNTRY_CODE);
        if (requestCode != null) {
            params.put("requestCode", requestCode);
        }
        return params;
    }

    private void run(Observable<?> request, int success, int failure) {
        Subscription subscription = request.observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> report(success, data), error -> report(failure, asApiException(error)));
        subscriptions.add(subscription);
    }

    private <T> void report(int status, T data) {
        V view = getView();
        if (view != null) {
            view.onResult(status, data);
        }
    }

    private ApiException asApiException(Throwable error) {
        if (error instanceof ApiException) {
            return (ApiException) error;
        }
        String message = activity != null ? activity.getString(R.string.passport_network_error) : error.getMessage();
        return new ApiException(message, error, -1, TYPE_UNKNOWN);
    }
}
