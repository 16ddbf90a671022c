/*
 * Retries a password login after verification when the server asks for it. requestCodeOf extracts
 * the request code from an ApiException with code 101190 whose data is a JSON object with
 * "requestCode". handleYodaError starts YodaConfirm with that code and returns the caller's
 * subject at once, which later gets the outcome. A verified response runs loginv7 with the same
 * account and password plus the verification codes and device ids, subscribed into the subject. A
 * cancel completes the subject without a user, and a verification error re-emits the original
 * throwable. Any other failure passes through unchanged.
 */
package com.meituan.passport.yoda;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The password login that the server wants verified first (code 101190 with the request code in
 * its data): the verification runs, and its response code logs the same account in again.
 */
public final class YodaHandler {
    static final int CODE_NEED_VERIFY = 101190;

    private YodaHandler() {
    }

    public static Observable<User> handleYodaError(Throwable throwable, FragmentActivity activity, AccountApi api,
                                                   String account, String password, PublishSubject<User> result) {
        String requestCode = requestCodeOf(throwable);
        // Without an activity there is nothing to show verification in, and without a code there
        // is nothing to verify, so the original error goes on.
        if (activity == null || requestCode == null) {
            return Observable.error(throwable);
        }
        YodaConfirm.getInstance(activity, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String code, String responseCode) {
                ObservableUtils.observeWithDeviceIds((uuid, fingerprint) ->
                        api.loginv7(account, password, code, responseCode, uuid, fingerprint))
                        .subscribe(result);
            }

            @Override
            public void onCancel(String code) {
                // Completing with no value means subscribers see neither a user nor an error after
                // a cancel.
                result.onCompleted();
            }

            @Override
            public void onError(String code, Error error) {
                // The verification's own error is dropped in favour of the original login failure.
                result.onError(throwable);
            }
        }).startConfirm(requestCode);
        return result;
    }

    private static String requestCodeOf(Throwable throwable) {
        if (!(throwable instanceof ApiException)) {
            return null;
        }
        ApiException error = (ApiException) throwable;
        if (error.code != CODE_NEED_VERIFY || TextUtils.isEmpty(error.data)) {
            return null;
        }
        try {
            // Data that is not a JSON object, or a requestCode that is not a primitive, makes Gson
            // throw; the catch turns that into "no code".
            JsonObject data = new JsonParser().parse(error.data).getAsJsonObject();
            JsonElement code = data.get("requestCode");
            // A JSON null counts the same as an absent key.
            return code == null || code.isJsonNull() ? null : code.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
