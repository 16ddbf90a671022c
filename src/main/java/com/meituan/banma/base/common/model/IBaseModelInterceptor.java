package com.meituan.banma.base.common.model;

/**
 * Sees each event a model posts: true keeps it off the bus; a failed post is reported here.
 */
public interface IBaseModelInterceptor {
    boolean intercept(Object event);

    void onPostException(Exception e);
}
