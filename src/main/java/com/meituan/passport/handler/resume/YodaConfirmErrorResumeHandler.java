/*
 * Turns an ApiException with code 101157 into a Yoda confirmation flow whose outcome is delivered
 * through one shared PublishSubject of User. handleApiError parses the error data, takes
 * requestCode from the query built out of jumpUrl and param, and starts YodaConfirm with a
 * listener. That listener later completes the subject, fails it, or, after a fingerprint arrives,
 * hands it to verifyLogin so the account API's User or error flows into it. Callers subscribe to
 * the returned observable before the user finishes the confirmation.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.GsonProvider;
import com.meituan.passport.R;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.plugins.FingerPrintHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaConfirmData;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class YodaConfirmErrorResumeHandler extends ErrorResumeHandler<User> {

    /**
     * Set on each handleApiError call from the parsed query and passed to startConfirm.
     */
    private String requestCode;

    /**
     * Created once per handler and returned to every caller, so each listener callback and
     * verifyLogin end by terminating this same subject.
     */
    private PublishSubject<User> resultSubject;

    public YodaConfirmErrorResumeHandler(FragmentActivity activity) {
        super(activity);
        resultSubject = PublishSubject.create();
    }

    /**
     * Splits at the first '?', then on '&', then each pair on '=', URL-decoding key and value; for
     * "x?requestCode=ab&k" this yields {requestCode=ab, k=""}. Text after a second '=' in a pair
     * is dropped. Any exception ends parsing and returns the entries gathered so far.
     */
    private Map<String, String> parseQueryParams(String url) {
        Map<String, String> map = new HashMap<>();
        try {
            if (TextUtils.isEmpty(url)) {
                return map;
            }
            String[] urls = url.split("\\?", 2);
            if (urls.length >= 2) {
                StringBuilder params = new StringBuilder();
                params.append(urls[1]);
                if (params.toString().contains("&")) {
                    for (String param : params.toString().split("&")) {
                        String[] q = param.split("=");
                        if (q.length <= 1) {
                            map.put(URLDecoder.decode(q[0], "UTF-8"), "");
                        } else {
                            map.put(URLDecoder.decode(q[0], "UTF-8"), URLDecoder.decode(q[1], "UTF-8"));
                        }
                    }
                } else {
                    String[] q = params.toString().split("=");
                    if (q.length <= 1) {
                        map.put(URLDecoder.decode(q[0], "UTF-8"), "");
                    } else {
                        map.put(URLDecoder.decode(q[0], "UTF-8"), URLDecoder.decode(q[1], "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * For these five Yoda error codes onError fails the stream; for every other code it just
     * completes.
     */
    private boolean isRecoverableError(Error error) {
        return error.code == 121046
                || error.code == 121055
                || error.code == 121061
                || error.code == 121064
                || error.code == 121065;
    }


    @Override
    public Observable<User> handleApiError(final ApiException e, final FragmentActivity activity) {
        // Only code 101157 with non-empty data is handled here; every other error falls through to
        // Observable.error(e) at the end.
        if (e.code == 101157 && !TextUtils.isEmpty(e.data)) {
            ExceptionMonitor.getInstance().report(e);
            // Data that is not a JSON object throws out of this method instead of reaching the
            // returned stream, since only the Gson mapping below is guarded.
            JsonObject jsonObject = new JsonParser().parse(e.data).getAsJsonObject();
            Gson gson = GsonProvider.getInstance().getGson();
            YodaConfirmData yodaConfirmData = null;
            try {
                yodaConfirmData = gson.fromJson(jsonObject, YodaConfirmData.class);
            } catch (Exception ex) {
                //ignore
            }
            // All four fields are needed for the flow, so if any is missing the original error is
            // returned unchanged.
            if (yodaConfirmData == null
                    || TextUtils.isEmpty(yodaConfirmData.jumpUrl)
                    || TextUtils.isEmpty(yodaConfirmData.param)
                    || TextUtils.isEmpty(yodaConfirmData.succCallbackUrl)
                    || TextUtils.isEmpty(yodaConfirmData.userTicket)) {
                return Observable.error(e);
            }
            final AccountApi accountApi = AccountApiFactory.getInstance().create();
            final FingerPrintHook fingerPrintHook = PassportPlugins.getInstance().getFingerPrintHook();
            final YodaConfirmData confirmData = yodaConfirmData;
            StringBuilder builder = new StringBuilder();
            // Joining jumpUrl and param with '?' lets parseQueryParams read param as a query; for
            // param "requestCode=abc&k=v", requestCode becomes "abc".
            builder.append(yodaConfirmData.jumpUrl + "?" + yodaConfirmData.param);
            Map<String, String> params = parseQueryParams(builder.toString());
            requestCode = params.get("requestCode");
            // With no request code there is nothing to confirm, so the subject completes; a later
            // subscriber to the completed PublishSubject still receives that completion.
            if (TextUtils.isEmpty(requestCode)) {
                if (resultSubject != null) {
                    resultSubject.onCompleted();
                    return resultSubject.asObservable();
                }
            } else if (activity != null && !activity.isFinishing()) {
                YodaResponseListener listener = new YodaResponseListener() {
                    @Override
                    public void onYodaResponse(final String requestCode, final String extra) {
                        // Without a fingerprint hook, a successful confirmation is not followed by
                        // verifyLogin, and the stream completes with no User.
                        if (fingerPrintHook != null) {
                            // The Yoda extra is passed on as the router argument of verifyLogin,
                            // together with the fingerprint.
                            fingerPrintHook.getFingerPrint().subscribe(new Action1<String>() {
                                @Override
                                public void call(String fingerPrint) {
                                    verifyLogin(accountApi, extra, confirmData, requestCode, fingerPrint);
                                }
                            });
                        } else if (resultSubject != null) {
                            resultSubject.onCompleted();
                        }
                    }

                    @Override
                    public void onError(String requestCode, Error error) {
                        if (isRecoverableError(error)) {
                            if (resultSubject != null) {
                                // The error carries the user ticket from the confirm data so
                                // subscribers can retry with it.
                                resultSubject.onError(new ApiException(confirmData.userTicket, 1, ""));
                            }
                        } else {
                            if (resultSubject != null) {
                                resultSubject.onCompleted();
                            }
                        }
                    }

                    @Override
                    public void onCancel(String requestCode) {
                        if (resultSubject != null) {
                            resultSubject.onCompleted();
                        }
                    }
                };
                // A failure while starting the confirmation is returned as its own error
                // Observable and leaves the subject untouched.
                try {
                    YodaConfirm.getInstance(activity, listener)
                            .setUIConfig(YodaUIConfig.getInstance().setToastText(activity.getResources().getString(R.string.passport_confirm_toast)))
                            .setTitle(activity.getResources().getString(R.string.passport_confirm_title))
                            .startConfirm(this.requestCode);

                } catch (Exception ex) {
                    return Observable.error(ex);
                }
            } else if (resultSubject != null) {
                resultSubject.onCompleted();
            }
            // Returned at once; it emits only after a listener callback or verifyLogin terminates
            // it.
            if (resultSubject != null) {
                return resultSubject.asObservable();
            }
        }
        return Observable.error(e);
    }

    /**
     * Subscribes the subject to the verifyLogin call, so the User from the account API, or its
     * error, ends the stream.
     */
    void verifyLogin(final AccountApi accountApi, final String router, final YodaConfirmData confirmData, final String requestCode, String fingerPrint) {
        if (accountApi != null && resultSubject != null) {
            accountApi.verifyLogin(router, confirmData.userTicket, requestCode, fingerPrint).subscribe(resultSubject);
        }
    }
}
