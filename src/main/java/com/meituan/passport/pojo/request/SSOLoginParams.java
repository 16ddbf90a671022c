package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

/**
 * A login with the token of a user that another app of the same maker shares.
 */
public class SSOLoginParams extends BaseParams {
    public Param<String> username;
    public Param<String> token;

    public SSOLoginParams(String token, String username) {
        this.token = Param.create(token);
        this.username = Param.create(username);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && token != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        token.validate();
        if (username != null) {
            username.validate();
        }
    }
}
