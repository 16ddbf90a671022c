package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

/**
 * The carrier's one-tap login: the carrier's ticket and the app's id with the carrier.
 */
public class UmcLoginParams extends BaseParams {
    public Param<String> ticket;
    public Param<String> appId;

    @Override
    public boolean isValid() {
        return super.isValid() && ticket != null && appId != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        ticket.validate();
        appId.validate();
    }
}
