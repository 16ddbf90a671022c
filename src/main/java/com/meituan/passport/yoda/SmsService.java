/*
 * Runs the send-code and verify-code network requests for SMS or voice verification and reports
 * both through one SmsCallbacks interface. create picks a subclass from a type constant; the
 * caller casts it, sets callbacks, then calls sendCode or verifyCode. Each request is an
 * Observable that first fetches device ids, then PassportObservableLoader executes it with a chain
 * of handlers. Errors reach handleError, and successes build a result filled from the params. The
 * activity is held weakly, and each step re-reads it and checks that it is still live before
 * showing anything.
 */
package com.meituan.passport.yoda;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.passport.R;
import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.dialogs.WarningDialog;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.exception.CallbackExceptionHandler;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.UnknownApiExceptionHandler;
import com.meituan.passport.handler.exception.UnknownExceptionHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.YodaConfirmSDKErrorResumeHandler;
import com.meituan.passport.pojo.BaseResult;
import com.meituan.passport.pojo.YodaCodeInfo;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import rx.Observable;

public class SmsService {
    public static final int SEND_CODE_TYPE = 1;
    public static final int VERIFY_CODE_TYPE = 2;

    /**
     * Shared by both subclasses and may be null; every path except VerifyCodeService.handleError
     * checks it before use.
     */
    SmsCallbacks callbacks;
    /**
     * Weak, so a pending request does not keep a closed activity alive; each use re-reads it and
     * checks for null and isFinishing.
     */
    WeakReference<FragmentActivity> activityRef;
    SmsParams params;

    private SmsService(FragmentActivity activity, SmsParams params) {
        this.activityRef = new WeakReference<>(activity);
        this.params = params;
    }

    public void setCallbacks(SmsCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The boolean returned by onFailed becomes the result of the failed callback that the
     * exception handlers invoke.
     */
    public interface SmsCallbacks {
        void onSuccess(SmsResult results);

        boolean onFailed(ApiException e);
    }

    /**
     * Any type other than SEND_CODE_TYPE or VERIFY_CODE_TYPE returns null. For example, create(a,
     * p, 3) gives null, so callers must check the result before casting.
     */
    public static SmsService create(FragmentActivity activity, SmsParams params, int type) {
        SmsService service = null;
        switch (type) {
            case SEND_CODE_TYPE:
                service = new SendCodeService(activity, params);
                break;
            case VERIFY_CODE_TYPE:
                service = new VerifyCodeService(activity, params);
                break;
            default:
                break;
        }

        return service;
    }

    public static class SendCodeService extends SmsService {
        private FailedCallbacks failedCallback;
        private SuccessCallBacks<BaseResult> successCallback;

        private SendCodeService(FragmentActivity activity, SmsParams params) {
            super(activity, params);
            this.activityRef = new WeakReference<>(activity);
            // Binds this instance's handleError; the same callback is shared by all three
            // exception handlers built in sendCode.
            this.failedCallback = (e, hasResume) -> handleError(e, hasResume);
        }

        /**
         * If the activity is gone or no callbacks are set, the result is dropped without notice.
         * The SmsResult holds only what params.fillResult copies in; the response body is not
         * read.
         */
        private void handleSuccess() {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && callbacks != null) {
                SmsResult smsResult = new SmsResult();
                params.fillResult(smsResult);
                callbacks.onSuccess(smsResult);
            }
        }

        Observable requestInfo(String uuid, String fingerprint) {
            return NetUtils.getApi().info(params.getRequestType(), params.getParamMap(), uuid, fingerprint);
        }

        /**
         * Does nothing when params are missing or invalid, or when the activity is gone or
         * finishing.
         */
        public void sendCode() {
            final FragmentActivity activity = activityRef.get();
            if (params == null || !params.isValid() || activity == null || activity.isFinishing()) {
                return;
            }

            // The same observable is returned by the confirmation handler's factory, which ignores
            // data and dialogWidth, so after confirmation the identical request runs again.
            Observable observable = ObservableUtils.observeWithDeviceIds((uuid, fingerprint) -> requestInfo(uuid, fingerprint));

            ErrorResumeHandler yodaHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new YodaConfirmSDKErrorResumeHandler(activity, (data, dialogWidth) -> observable))
                    .build();

            // The handlers are added in this order: code 121066 first, then unrecognized API
            // errors, then any other exception. All three report through failedCallback.
            ExceptionHandler handler = (ExceptionHandler) Handler.HandlerBuilder.create()
                    .add(new CallbackExceptionHandler(activity, failedCallback, 121066))
                    .add(new UnknownApiExceptionHandler(activity, failedCallback))
                    .add(new UnknownExceptionHandler(activity, failedCallback))
                    .build();

            successCallback = baseResult -> onResult(baseResult);

            PassportObservableLoader.create()
                    .setErrorResumeHandler(yodaHandler)
                    .setExceptionHandler(handler)
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(successCallback)
                    .execute();
        }

        /**
         * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
         * The intent is started only while the activity is live.
         */
        void dialCustomerService(View view) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing())
                activity.startActivity(intent);
        }

        void onResult(BaseResult baseBean) {
            handleSuccess();
        }

        /**
         * Returns true when the activity is gone. Code 121066 returns false. Any other code
         * returns the result of callbacks.onFailed, or true if no callbacks are set.
         */
        boolean handleError(ApiException e, boolean hasResume) {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return true;
            }

            switch (e.code) {
                case 121066:
                    // The call-support dialog appears only in voice mode; in SMS mode, 121066
                    // returns false and shows nothing.
                    if (params.useVoice.getValue()) {
                        WarningDialog.Builder
                                .create()
                                .setButtonClickListener(view -> dialCustomerService(view))
                                .setMessage(activity.getString(R.string.passport_please_call_kf))
                                .setButtonText(activity.getString(R.string.passport_call_kf))
                                .build()
                                .show(activity.getSupportFragmentManager(), "tips");
                    }

                    return false;
                default: {
                    if (callbacks != null) {
                        return callbacks.onFailed(e);
                    }
                }
            }

            return true;
        }
    }

    public static class VerifyCodeService extends SmsService {
        /**
         * 0 means no custom loading text is supplied, and this value is passed to the loader as
         * is.
         */
        @StringRes
        private int loadingTextRes = 0;
        private FailedCallbacks failedCallbacks;
        private SuccessCallBacks<BaseResult<YodaCodeInfo>> successCallbacks;

        private VerifyCodeService(FragmentActivity activity, SmsParams params) {
            super(activity, params);
            this.activityRef = new WeakReference<>(activity);
            this.failedCallbacks = (e, resumeLogin) -> handleError(e, resumeLogin);
        }

        /**
         * Needs a non-null response, non-null data and callbacks set, otherwise nothing happens.
         * Unlike the send path, it copies the server's code into responseCode and does not check
         * the activity.
         */
        private void handleResult(BaseResult<YodaCodeInfo> data) {
            if (data != null && callbacks != null && data.data != null) {
                SmsVerifyResult verifyResult = new SmsVerifyResult();
                params.fillResult(verifyResult);
                verifyResult.responseCode = data.data.code;
                callbacks.onSuccess(verifyResult);
            }
        }

        Observable requestVerify(Map requestParams, String uuid, String fingerprint) {
            return NetUtils.getApi().verify(params.getRequestType(), requestParams, uuid, fingerprint);
        }

        public void setLoadingTextRes(@StringRes int loadingTextRes) {
            this.loadingTextRes = loadingTextRes;
        }

        /**
         * Same guard as sendCode. No confirmation resume handler or 121066 handler is set here, so
         * verification errors go only through the two generic handlers.
         */
        public void verifyCode(String code) {
            FragmentActivity activity = activityRef.get();
            if (params == null || !params.isValid() || activity == null || activity.isFinishing()) {
                return;
            }

            ExceptionHandler handler = (ExceptionHandler) Handler.HandlerBuilder.create()
                    .add(new UnknownApiExceptionHandler(activity, failedCallbacks))
                    .add(new UnknownExceptionHandler(activity, failedCallbacks))
                    .build();

            // The entered code is stored in the param map under voicecode when useVoice is set,
            // otherwise under smscode. If the map is null, no code is added and null is sent as
            // the request parameters.
            Map<String, Object> requestParams = params.getParamMap();
            if (params.useVoice.getValue() && requestParams != null) {
                requestParams.put("voicecode", code);
            } else if (requestParams != null) {
                requestParams.put("smscode", code);
            }

            // Device ids are fetched first, and then the verify call is made with the map prepared
            // above.
            Observable observable = ObservableUtils.observeWithDeviceIds((uuid, fingerprint)
                    -> requestVerify(requestParams, uuid, fingerprint)
            );

            successCallbacks = baseResult -> handleResult(baseResult);

            PassportObservableLoader.create()
                    .setExceptionHandler(handler)
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(successCallbacks)
                    .setLoadingTextRes(loadingTextRes)
                    .execute();
        }

        /**
         * resumeLogin is ignored. callbacks is dereferenced without a null check, so it must be
         * set before verifyCode runs.
         */
        boolean handleError(ApiException e, boolean resumeLogin) {
            return callbacks.onFailed(e);
        }
    }
}
