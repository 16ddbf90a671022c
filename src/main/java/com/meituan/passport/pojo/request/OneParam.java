/*
 * Wraps a single required Param; it adds no keys in fillMap, so buildRequestParams returns only
 * the extras, not param's value.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.Param;

/**
 * A request of one value.
 */
public class OneParam<T> extends BaseParams {
    public final Param<T> param;

    public OneParam(Param<T> param) {
        this.param = param;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && param != null;
    }

    @Override
    protected void validateFields() {
        super.validateFields();
        param.validate();
    }
}
