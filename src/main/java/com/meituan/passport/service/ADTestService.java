/*
 * Runs a two-stage request chain: it fetches a login A/B test result with device ids, and for type
 * "A" with a non-empty requestCode, fetches page data whose YodaResult completes the flow. The
 * request field carries the SmsRequestCode built in loadAbTest to fetchPageData and
 * handleYodaResult, so both must run after loadAbTest. Every other outcome gives the success
 * callback a null SmsRequestCode, and errors in either stage go to the failed callbacks.
 */
package com.meituan.passport.service;

import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.converter.PassportInnerObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.LoginABTest;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ADTestService extends NetWorkService<MobileParams, SmsRequestCode> {
    /**
     * Written only by loadAbTest; fetchPageData and handleYodaResult read it and would dereference
     * null if reached before it was set.
     */
    private SmsRequestCode request;

    private Observable<YodaResult> loadAbTest(@Nullable LoginABTest loginABTest) {
        final FragmentActivity activity = getActivity();
        final SuccessCallBacks<SmsRequestCode> callback = getSuccessCallbacks();
        // Without an activity or a success callback, nothing is reported and null is returned.
        if (activity == null || callback == null) {
            return null;
        }
        // Example: type "A" with a non-empty requestCode builds a request of type 2 carrying that
        // code; type "B", or type "A" with an empty code, takes the else branch.
        if (loginABTest != null && TextUtils.equals(loginABTest.type, "A") && !TextUtils.isEmpty(loginABTest.requestCode)) {
            request = new SmsRequestCode();
            request.type = 2;
            request.requestCode = loginABTest.requestCode;
            //do yoda validate
            return ObservableUtils.observeWithDeviceIds(this::fetchPageData);
        } else {
            // A null result is passed to the success callback, not a failure.
            callback.onSuccess((SmsRequestCode) null);
            return null;
        }
    }

    final Observable fetchPageData(String uuid, String fingerprint) {
        // The page-data call uses the requestCode from the A/B test result.
        return NetUtils.getApi().getPageData(request.requestCode, uuid, fingerprint);
    }

    private void handleYodaResult(@Nullable YodaResult result) {
        final FragmentActivity activity = getActivity();
        final SuccessCallBacks<SmsRequestCode> callback = getSuccessCallbacks();
        if (activity == null || callback == null) {
            return;
        }
        // A missing result or missing data also reports a null SmsRequestCode instead of the built
        // request.
        if (result == null || result.data == null) {
            callback.onSuccess((SmsRequestCode) null);
            return;
        }
        // "login" sets action 2 and "signup" sets action 3; any other value leaves action as it
        // was, and the request is still delivered.
        String action = (String) result.getValue("action");
        if (TextUtils.equals(action, "login")) {
            request.action = 2;
        } else if (TextUtils.equals(action, "signup")) {
            request.action = 3;
        }
        callback.onSuccess(request);
    }

    final Observable fetchLoginAbTest(String uuid, String fingerprint) {
        // The source comes from the AppInfoHook registered in PassportPlugins and is sent with the
        // built mobile params and both device ids.
        return NetUtils.getLoginApi().loginABTest(params.buildRequestParams(), PassportPlugins.getInstance().getAppInfoHook().getSource(), uuid, fingerprint);
    }

    @Override
    protected void execute() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Each stage gets its own handler chain, and both chains report to the same failed
        // callbacks.
        ExceptionHandler yodaExceptionHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                .build();

        // The second-stage loader is built first because chainWith needs it; its success result is
        // cast to YodaResult and passed to handleYodaResult.
        PassportInnerObservableLoader yodaLoader = PassportInnerObservableLoader.create().
                setExceptionHandler(yodaExceptionHandler).
                setSuccessCallback((result) -> handleYodaResult((YodaResult) result));

        ExceptionHandler loginAbTestExceptionHandler = (ExceptionHandler) Handler.HandlerBuilder.create()
                .add(new UnknownApiExceptionHandler(activity, getFailedCallbacks()))
                .add(new UnknownExceptionHandler(activity, getFailedCallbacks()))
                .build();
        Observable observable = ObservableUtils.observeWithDeviceIds((this::fetchLoginAbTest));
        // The A/B test result is cast to LoginABTest and given to loadAbTest, whose returned
        // observable feeds yodaLoader; the fragment manager is set only on this outer loader.
        PassportInnerObservableLoader.create().setObservable(observable).
                chainWith(yodaLoader, (loginAbTest) -> loadAbTest((LoginABTest) loginAbTest)).
                setExceptionHandler(loginAbTestExceptionHandler).
                setFragmentManager(activity.getSupportFragmentManager()).execute();

    }
}
