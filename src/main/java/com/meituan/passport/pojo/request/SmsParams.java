package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.pojo.response.SmsResult;

import java.util.Map;

/**
 * A code sent to a mobile by SMS or voice: the number, the request code that the verification
 * server handed out for it, and how long the screen waits before another can be sent.
 */
public class SmsParams extends BaseParams {
    public Param<Mobile> mobile;
    /** The request code of the verification that the code belongs to; the service fetches it when none is given. */
    public Param<String> requestCode;
    public Param<Boolean> useVoice;
    public Param<Boolean> flag;
    public int countdown;
    public int type;

    @Override
    public boolean isValid() {
        return super.isValid() && mobile != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        mobile.validate();
        if (requestCode != null) {
            requestCode.validate();
        }
    }

    public boolean isVoice() {
        return useVoice != null && Boolean.TRUE.equals(useVoice.getValue());
    }

    /** voice or sms: the kind of code that the verification server sends and checks. */
    public String getRequestType() {
        return isVoice() ? "voice" : "sms";
    }

    public Map<String, Object> getParamMap() {
        return buildRequestParams();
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

    /** The sent code's request on the result that the screen reads. */
    public void fillResult(SmsResult result) {
        result.requestId = requestCode == null ? null : requestCode.getValue();
        result.status = countdown;
        result.success = Boolean.TRUE;
    }
}
