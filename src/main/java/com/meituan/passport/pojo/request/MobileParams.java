/*
 * Holds a mobile number with its country code and turns them into the mobile and countrycode
 * request keys; SmsParams and DynamicLoginParams call this fillMap first and then add their own
 * keys.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.pojo.Mobile;

import java.util.Map;

/**
 * A request about a mobile number (its code, a check of it), with what the page adds.
 */
public class MobileParams extends BaseParams {
    public Param<Mobile> mobile;

    @Override
    public boolean isValid() {
        return super.isValid() && mobile != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        mobile.validate();
    }

    /**
     * Needs mobile to be set, as isValid requires; gives null when the Param holds no value.
     */
    public String getMobile() {
        Mobile value = mobile.getValue();
        return value == null ? null : value.number;
    }

    public String getCountryCode() {
        Mobile value = mobile.getValue();
        return value == null ? null : value.countryCode;
    }

    @Override
    protected void fillMap(Map<String, Object> params) {
        addParam(params, "mobile", getMobile());
        addParam(params, "countrycode", getCountryCode());
    }
}
