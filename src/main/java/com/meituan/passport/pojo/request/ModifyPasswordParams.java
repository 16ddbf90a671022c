/*
 * Carries a password change: isValid requires both passwords, which validateFields and fillMap
 * then read unchecked, and the optional extraParam field is sent under its own key next to any map
 * extras.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

import java.util.Map;

/**
 * The change of the signed-in user's password: the old one, the new one, and what the page adds.
 */
public class ModifyPasswordParams extends BaseParams {
    public Param<String> extraParam;
    public Param<String> oldPassword;
    public Param<String> newPassword;

    @Override
    public boolean isValid() {
        return super.isValid() && oldPassword != null && newPassword != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        oldPassword.validate();
        newPassword.validate();
        if (extraParam != null) {
            extraParam.validate();
        }
    }

    @Override
    protected void fillMap(Map<String, Object> params) {
        addParam(params, "oldPassword", oldPassword.getValue());
        addParam(params, "newPassword", newPassword.getValue());
        // extraParam is a field apart from the BaseParams extras map; it is sent only when set and
        // its value is non-null.
        if (extraParam != null) {
            addParam(params, "extraParam", extraParam.getValue());
        }
    }
}
