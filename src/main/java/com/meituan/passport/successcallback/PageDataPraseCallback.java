/*
 * Turns a YodaResult from sending a verification code into an SmsRequestCode and passes it to the
 * wrapped callback. onSuccess casts the raw data and calls handleResult, which needs non-empty
 * type and request_code values and silently drops the result otherwise.
 */
package com.meituan.passport.successcallback;

import android.text.TextUtils;

import com.meituan.passport.converter.SuccessCallBacks;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.response.SmsRequestCode;

/**
 * 专用于发送验证码成功后，解析数据变成足够的信息，并且回调接口
 */
public class PageDataPraseCallback implements SuccessCallBacks {

    private SuccessCallBacks<SmsRequestCode> callback;

    public PageDataPraseCallback(SuccessCallBacks<SmsRequestCode> callback) {
        this.callback = callback;
    }

    public void handleResult(YodaResult data) {
        if (data != null && data.data != null) {
            String type = (String) data.getValue("type");
            String requestCode = (String) data.getValue("request_code");
            if (!TextUtils.isEmpty(type)) {
                if (!TextUtils.isEmpty(requestCode)) {
                    // A non-numeric type makes parseInt throw; that and any exception from the
                    // wrapped callback are swallowed, so nothing is delivered.
                    try {
                        SmsRequestCode smsRequestCode = new SmsRequestCode();
                        smsRequestCode.requestCode = requestCode;
                        //根据type 进行修改
                        int parseType = Integer.parseInt(type);
                        // Only 40 and 4 are mapped, to 1 and 2; any other number, e.g. 7, leaves
                        // type as the new object holds it.
                        switch (parseType) {
                            case 40:
                                smsRequestCode.type = 1;
                                break;
                            case 4:
                                smsRequestCode.type = 2;
                                break;
                        }

                        String action = (String) data.getValue("action");
                        //根据action 进行修改
                        if (TextUtils.equals(action, "login")) {
                            smsRequestCode.countdown = 2;
                        } else if (TextUtils.equals(action, "signup")) {
                            smsRequestCode.countdown = 3;
                        }

                        if (callback != null) {
                            callback.onSuccess(smsRequestCode);
                        }
                    } catch (Exception ignore) {
                        //noop
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(Object data) {
        // An argument that is not a YodaResult fails this cast with ClassCastException.
        handleResult((YodaResult) data);
    }
}
