package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

import java.util.Map;

/**
 * A new account: the mobile whose code was checked (the request and response code go as extra
 * parameters) and its password.
 */
public class SignupParams extends BaseParams {
    public Param<String> mobile;
    public Param<String> password;

    @Override
    public boolean isValid() {
        return super.isValid() && mobile != null && password != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        mobile.validate();
        password.validate();
    }

    @Override
    protected void fillMap(Map<String, Object> params) {
        addParam(params, "mobile", mobile.getValue());
        addParam(params, "password", password.getValue());
    }
}
