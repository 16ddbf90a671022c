package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.pojo.Mobile;

import java.util.Map;

/**
 * A login (or phone binding) by the code sent to a mobile: the number, the code typed, and the
 * request code that the code was sent under.
 */
public class DynamicLoginParams extends BaseParams {
    public Param<Mobile> mobile;
    public Param<String> code;
    public Param<String> requestCode;
    public Param<Boolean> voice;
    public Param<String> message;
    public Param<Boolean> loginFlag;
    public int status;
    public int type;

    @Override
    public boolean isValid() {
        return super.isValid() && mobile != null && code != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        mobile.validate();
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
        smsParams.useVoice = voice != null ? voice : Param.of(false);
        smsParams.type = type;
        smsParams.countdown = status;
        return smsParams;
    }

    /** Reads the inputs again, for a request after the first. */
    public void reset() {
        validateFields();
    }

    @Override
    protected void fillMap(Map<String, Object> params) {
        Mobile value = mobile.getValue();
        if (value != null) {
            addParam(params, "mobile", value.number);
            addParam(params, "countrycode", value.countryCode);
        }
        if (requestCode != null) {
            addParam(params, "requestCode", requestCode.getValue());
        }
    }
}
