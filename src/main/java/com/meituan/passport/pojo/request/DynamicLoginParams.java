package com.meituan.passport.pojo.request;

import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.clickaction.Param;

import java.util.Map;

/**
 * A login (or phone binding) by the code sent to a mobile: the number, the code typed, and the
 * request code that the code was sent under.
 */
public class DynamicLoginParams extends MobileParams {
    public Param<String> code;
    public Param<String> requestCode;
    public Param<Boolean> voice;
    public Param<String> message;
    public Param<Boolean> loginFlag;
    public int status;
    public int type;

    @Override
    public boolean isValid() {
        return super.isValid() && code != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        code.validate();
        if (requestCode != null) {
            requestCode.validate();
        }
    }

    /** The code's verification, over the same number and request code. */
    public SmsParams getSmsParams() {
        SmsParams smsParams = new SmsParams();
        smsParams.mobile = mobile;
        smsParams.requestCode = requestCode;
        if (voice != null) {
            smsParams.useVoice = voice;
        }
        smsParams.type = type;
        smsParams.countdown = status;
        return smsParams;
    }

    /** Reads the inputs again, for a request after the first. */
    /** The sent code's request code, which the login hands back with the typed code. */
    public void setSmsResult(SmsResult result) {
        requestCode = Param.of(result.requestCode);
        status = result.status;
    }

    public void reset() {
        validateFields();
    }

    @Override
    protected void fillMap(Map<String, Object> params) {
        super.fillMap(params);
        if (requestCode != null) {
            addParam(params, "requestCode", requestCode.getValue());
        }
    }
}
