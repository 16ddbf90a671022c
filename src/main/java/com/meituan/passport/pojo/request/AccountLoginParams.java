/*
 * Describes a password login whose login name comes from either a typed account or a mobile.
 * isValid must hold first, since validateFields and fillMap read password without a null check.
 * fillMap turns the values into the request keys.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;
import com.meituan.passport.pojo.Mobile;

import java.util.Map;

/**
 * A login by account (the mobile, or the account name typed) and password.
 */
public class AccountLoginParams extends BaseParams {
    public Param<Mobile> mobile;
    public Param<String> account;
    public Param<String> password;

    @Override
    public boolean isValid() {
        return super.isValid() && (mobile != null || account != null) && password != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        if (mobile != null) {
            mobile.validate();
        }
        if (account != null) {
            account.validate();
        }
        password.validate();
    }

    @Override
    protected void fillMap(Map<String, Object> params) {
        Mobile value = mobile == null ? null : mobile.getValue();
        // A typed account wins over the mobile: with account "abc" and mobile number "1234" the
        // login is "abc", yet countrycode below still comes from the mobile when it has a value.
        addParam(params, "login", account != null ? account.getValue() : value == null ? null : value.number);
        if (value != null) {
            addParam(params, "countrycode", value.countryCode);
        }
        addParam(params, "password", password.getValue());
    }
}
