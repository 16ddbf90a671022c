/*
 * Fetches an SMS request code for the mobile number in params and hands the parsed result to the
 * caller's success callbacks. execute does nothing without an attached activity. Otherwise it
 * reads the code length, the default code type and the risk flag, then runs the request through
 * PassportObservableLoader with a page-data error-resume handler and the activity's exception
 * handler. fetchRequestCode builds the API call once the device IDs are known.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.PassportConfig;
import com.meituan.passport.converter.PassportObservableLoader;
import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.handler.Handler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.PageDataYodaErrorResumeHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.request.MobileParams;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.successcallback.PageDataPraseCallback;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;
import com.meituan.passport.utils.VerficationCodeLenABTestUtils;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsRequestCodeService extends NetWorkService<MobileParams, SmsRequestCode> {
    private SuccessCallBacks<YodaResult> pageCallback;

    @Override
    protected void execute() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            final int codeLength = VerficationCodeLenABTestUtils.getCodeLength();
            final int codeType = VerficationCodeLenABTestUtils.getDefaultCodeType();
            // The voice flag here comes from PassportConfig.isNeedRisk, not from params.
            final boolean useVoiceCode = PassportConfig.isNeedRisk();
            // Wraps the caller's success callbacks so that they receive the response after
            // page-data parsing.
            pageCallback = new PageDataPraseCallback(getSuccessCallbacks());

            ErrorResumeHandler yodaConfirmHandler = (ErrorResumeHandler) Handler.HandlerBuilder.create()
                    .add(new PageDataYodaErrorResumeHandler(activity))
                    .build();

            Observable observable = ObservableUtils.observeWithDeviceIds((deviceId, dfpId) -> fetchRequestCode(codeLength, codeType, useVoiceCode, deviceId, dfpId));
            PassportObservableLoader.create().setExceptionHandler(createActivityExceptionHandler(activity))
                    .setErrorResumeHandler(yodaConfirmHandler)
                    .setFragmentManager(activity.getSupportFragmentManager())
                    .setObservable(observable)
                    .setSuccessCallbacks(pageCallback)
                    .execute();
        }
    }

    Observable fetchRequestCode(int codeLength, int codeType, boolean useVoiceCode, String deviceId, String dfpId) {
        return NetUtils.getLoginApi().peaseRequestCode(params.getMobile(),
                codeLength,
                codeType,
                useVoiceCode ? String.valueOf(PassportConfig.getEffectivePartner()) : "",
                0,
                deviceId,
                dfpId);
    }


}
