/*
 * Wraps two passport requests about the change-mobile reminder: a check call and a report of which
 * reminder button was pressed. Each request reads the current user token, sends it with one fixed
 * reminder type, and passes the response body to the callback as a JSON string, or passes an
 * ApiException with code 999 and "-999" on failure. One shared instance is created lazily; the
 * methods keep no other state.
 */
package com.meituan.passport.bindphone;

import com.google.gson.Gson;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.UserCenter;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.BaseData;
import com.meituan.passport.pojo.ChangeMobileCheckData;
import com.meituan.passport.successcallback.ResultCallback;
import com.meituan.passport.utils.PassportApiUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChangeMobileWindowManager {

    /**
     * Sent with every request, so the check and the click both refer to the same reminder.
     */
    private static final String CHANGE_MOBILE_REMIND_TYPE = "LOGIN_CHANGE_MOBILE_REMIND";

    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully built object.
     */
    private static volatile ChangeMobileWindowManager instance;

    private ChangeMobileWindowManager() {}

    public static ChangeMobileWindowManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops a thread
        // that was waiting on the lock from building a second instance.
        if (instance == null) {
            synchronized (ChangeMobileWindowManager.class) {
                if (instance == null) {
                    instance = new ChangeMobileWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once, and the result arrives later through the enqueued callback. Unlike the sync
     * variant, it sends the request even when the callback is null.
     */
    @Deprecated
    public void checkChangeMobile2(final ResultCallback<String, ApiException> callback) {
        final String token = UserCenter.getInstance(ContextSingleton.getContext()).getToken();
        PassportApiUtils.getApiService().checkChangeMobile(token, CHANGE_MOBILE_REMIND_TYPE).enqueue(new Callback<ChangeMobileCheckData>() {
            @Override
            public void onResponse(Call<ChangeMobileCheckData> call, Response<ChangeMobileCheckData> response) {
                // A null response, a null body and a non-success status all become the same
                // generic failure.
                if (response == null || response.body() == null || !response.isSuccessful()) {
                    if (callback != null) {
                        callback.onFailure(new ApiException("Request failed", null, 999, "-999"));
                    }
                    return;
                }
                ChangeMobileCheckData responseData = response.body();
                if (callback != null) {
                    String out = "";
                    try {
                        // If serialization throws, the empty string is still passed to onSuccess,
                        // so a successful request can deliver "".
                        out = new Gson().toJson(responseData);
                    } catch (Exception ignore) {}
                    callback.onSuccess(out);
                }
            }

            @Override
            public void onFailure(Call<ChangeMobileCheckData> call, Throwable t) {
                if (callback != null) {
                    dispatchError(t, callback);
                }
            }
        });
    }

    /**
     * execute() blocks the calling thread until the response or an error arrives. With a null
     * callback, no request is made at all.
     */
    public void checkChangeMobileSync(final ResultCallback<String, ApiException> callback) {
        if (callback != null) {
            final String token = UserCenter.getInstance(ContextSingleton.getContext()).getToken();
            Call<ChangeMobileCheckData> dataCall = PassportApiUtils.getApiService().checkChangeMobile(token, CHANGE_MOBILE_REMIND_TYPE);
            try {
                Response<ChangeMobileCheckData> response = dataCall.execute();
                if (response != null && response.body() != null && response.isSuccessful()) {
                    ChangeMobileCheckData responseData = response.body();
                    String out = "";
                    try {
                        out = new Gson().toJson(responseData);
                    } catch (Exception ignore) {}
                    callback.onSuccess(out);
                } else {
                    callback.onFailure(new ApiException("Request failed", null, 999, "-999"));
                }
            } catch (Throwable t) {
                dispatchError(t, callback);
            }
        }
    }

    /**
     * Checks the throwable itself, then only its direct cause. For example, a RuntimeException
     * wrapping an ApiException delivers the inner ApiException. Anything else is wrapped with its
     * message and kept as the cause.
     */
    private void dispatchError(Throwable t, ResultCallback<String, ApiException> callback) {
        if (t instanceof ApiException) {
            callback.onFailure((ApiException) t);
        } else if (t.getCause() instanceof ApiException) {
            callback.onFailure((ApiException) t.getCause());
        } else {
            callback.onFailure(new ApiException(t.getMessage(), t, 999, "-999"));
        }
    }

    /**
     * choise is sent as its decimal string, so Choise.UPDATE_MOBILE becomes "4". Nothing at
     * runtime limits it to the Choise values.
     */
    public void clickChangeMobileButton(final int choise, final ResultCallback<String, ApiException> callback) {
        final String token = UserCenter.getInstance(ContextSingleton.getContext()).getToken();
        PassportApiUtils.getApiService().clickChangeMobileWindowBtn(token, String.valueOf(choise), CHANGE_MOBILE_REMIND_TYPE).enqueue(new Callback<BaseData>() {
            @Override
            public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                if (response == null || response.body() == null || !response.isSuccessful()) {
                    if (callback != null) {
                        callback.onFailure(new ApiException("Request failed", null, 999, "-999"));
                    }
                    return;
                }
                BaseData responseData = response.body();
                if (callback != null) {
                    String out = "";
                    try {
                        out = new Gson().toJson(responseData);
                    } catch (Exception ignore) {}
                    callback.onSuccess(out);
                }
            }

            @Override
            public void onFailure(Call<BaseData> call, Throwable t) {
                if (callback != null) {
                    // Unlike dispatchError, the cause is not unwrapped here, and a null throwable
                    // produces no callback.
                    if (t instanceof ApiException) {
                        callback.onFailure((ApiException) t);
                    } else if (t != null) {
                        callback.onFailure(new ApiException(t.getMessage(), t, 999, "-999"));
                    }
                }
            }
        });
    }

    /**
     * SOURCE retention drops the annotation from class files. Only the inlined int constants reach
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Choise {
        /**
         * The values 3 and 4 are the choices passed to clickChangeMobileButton.
         */
        int STILL_USE = 3;
        int UPDATE_MOBILE = 4;
    }

}
