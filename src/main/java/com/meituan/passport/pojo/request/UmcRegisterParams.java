package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

/**
 * The carrier's one-tap sign-up: the ticket that the carrier login handed out.
 */
public class UmcRegisterParams extends BaseParams {
    public Param<String> ticket;

    @Override
    public boolean isValid() {
        return super.isValid() && ticket != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        ticket.validate();
    }
}
